/*
 * Describes one configurable parameter through eleven fields, plus four type codes for itemType.
 * The class only stores values and converts none of them.
 */
package jes.pub.entity;

/**
 * 算法参数
 * 
 */
public class Property {

	/**
	 * These are the four type codes. setItemType accepts any string, since nothing in this class
	 * compares itemType against these constants.
	 */
	public static final String ITEM_TYPE_COMBO = "combo";
	public static final String ITEM_TYPE_STRING = "string";
	public static final String ITEM_TYPE_NUMBER = "number";
	public static final String ITEM_TYPE_DATE = "date";

	private String itemId;// 编号PK
	private String itemName;// 名称
	/**
	 * itemValue and itemDefaultValue are Strings for every type, so a number or date item keeps
	 * its value as text and the caller must convert it.
	 */
	private String itemValue;// 值
	private String itemType;// 类型
	private String itemTypeArguments;// 类型参数
	private String itemDefaultValue;// 默认值
	private String itemDesc;// 描述
	private String itemVersion;// 版本
	private String itemGroup;// 分组
	/**
	 * A boxed Integer that starts null, so items without an order are possible.
	 */
	private Integer itemOrder;// 序号
	private String itemExt;// 扩展属性
	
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

	/**
	 * Unboxing this result to an int throws NullPointerException when no order was set.
	 */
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


}
