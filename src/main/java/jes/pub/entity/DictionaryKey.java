/*
 * Holds the two-part dictionary key as Strings. It defines no equals or hashCode, so it cannot
 * serve as a HashMap key by value.
 */
package jes.pub.entity;

/**
 * 字典主键（jes_dictionary：DICT_TYPE + DICT_KEY）。
 */
public class DictionaryKey {

	private String dictType;	// 字典类型
	private String dictKey;	// 字典Key

	public String getDictType() {
		return dictType;
	}

	public void setDictType(String dictType) {
		this.dictType = dictType;
	}

	public String getDictKey() {
		return dictKey;
	}

	public void setDictKey(String dictKey) {
		this.dictKey = dictKey;
	}
}
