/*
 * One dictionary entry built on DictionaryKey. It holds the value, a key description and a value
 * description, a system key, three free slots v1 to v3, a user id, and oldKey for the original key
 * value. Every field is a String with plain accessors, and the class declares no constructor of
 * its own.
 */
package jes.pub.entity;

/**
 * 字典项
 */
public class Dictionary extends DictionaryKey {
    /**
     * Kept next to the inherited key fields, so a single object can carry both the key value it
     * started with and a new one.
     */
    private String oldKey;		// 原始Key值
    private String dictValue;	// 字典值
    private String keyDesc;		// key值说明
    private String valueEx;		// 值说明
    private String systemKey;	// 系统标识
    private String v1;			// 自定义标识1
    private String v2;			// 自定义标识2
    private String v3;			// 自定义标识3
    private String ssId;		// 用户标识

    public String getOldKey() {
        return oldKey;
    }
    public void setOldKey(String oldKey) {
        this.oldKey = oldKey;
    }
    public String getDictValue() {
        return dictValue;
    }
    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
    public String getKeyDesc() {
        return keyDesc;
    }
    public void setKeyDesc(String keyDesc) {
        this.keyDesc = keyDesc;
    }
    public String getValueEx() {
        return valueEx;
    }
    public void setValueEx(String valueEx) {
        this.valueEx = valueEx;
    }
    public String getSystemKey() {
        return systemKey;
    }
    public void setSystemKey(String systemKey) {
        this.systemKey = systemKey;
    }
    public String getV1() {
        return v1;
    }
    public void setV1(String v1) {
        this.v1 = v1;
    }
    public String getV2() {
        return v2;
    }
    public void setV2(String v2) {
        this.v2 = v2;
    }
    public String getV3() {
        return v3;
    }
    public void setV3(String v3) {
        this.v3 = v3;
    }
    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
