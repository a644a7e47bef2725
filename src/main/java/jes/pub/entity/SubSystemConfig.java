/*
 * Holds one configuration item of a subsystem as a plain mutable bean: its id, name, value,
 * declared type and type arguments, default value, description, version, group, ordering, an
 * extension field, and the id of the subsystem it belongs to. Every field starts null and is read
 * and written only through its getter and setter. No validation or defaulting takes place, so an
 * unset itemValue stays null rather than falling back to itemDefaultValue.
 */
package jes.pub.entity;

/**
 * <p>
 * <b>SubSystemConfig</b> 子系统参数实体类 .
 * </p>
 */
public class SubSystemConfig {
    private String itemId;
    private String itemName;
    private String itemValue;
    private String itemType;
    private String itemTypeArguments;
    private String itemDefaultValue;
    private String itemDesc;
    private String itemVersion;
    private String itemGroup;
    /**
     * Boxed Integer, so null means no order was given; code that sorts or compares by it must
     * handle null.
     */
    private Integer itemOrder;
    private String itemExt;
    private String ssId;

    /**
     * Builds an id/value pair not tied to any subsystem; ssId and all other fields stay null.
     */
    public SubSystemConfig(String itemId, String itemValue) {
        this.itemId = itemId;
        this.itemValue = itemValue;
    }

    /**
     * Same as the two-argument form, but also ties the item to a subsystem through ssId.
     */
    public SubSystemConfig(String itemId, String itemValue, String ssId) {
        this.itemId = itemId;
        this.itemValue = itemValue;
        this.ssId = ssId;
    }

    /**
     * Leaves every field null so the bean can be created empty and filled through setters.
     */
    public SubSystemConfig() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemTypeArguments() {
        return itemTypeArguments;
    }

    public void setItemTypeArguments(String itemTypeArguments) {
        this.itemTypeArguments = itemTypeArguments;
    }

    public String getItemDefaultValue() {
        return itemDefaultValue;
    }

    public void setItemDefaultValue(String itemDefaultValue) {
        this.itemDefaultValue = itemDefaultValue;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemVersion() {
        return itemVersion;
    }

    public void setItemVersion(String itemVersion) {
        this.itemVersion = itemVersion;
    }

    public String getItemGroup() {
        return itemGroup;
    }

    public void setItemGroup(String itemGroup) {
        this.itemGroup = itemGroup;
    }

    public Integer getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(Integer itemOrder) {
        this.itemOrder = itemOrder;
    }

    public String getItemExt() {
        return itemExt;
    }

    public void setItemExt(String itemExt) {
        this.itemExt = itemExt;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

}
