/*
 * Mutable bean for one saved favourite of a user. The key spans objectId, objectType, ssId and
 * userId, so the same object can be saved once per type, subsystem and user. folder, objectName
 * and objectValue are plain data. No equals or hashCode is defined, so comparing two beans by key
 * has to be done field by field.
 */
package jes.pub.entity;

/**
 * 收藏（jes_favorite 一行；前四个字段为主键）。
 */
public class Favorite {

	private String objectId;	// 对象ID
	private String objectType;	// 对象类型，如 menu
	private String ssId;	// 子系统ID
	private String userId;	// 用户ID
	private String folder;	// 收藏夹
	private String objectName;	// 对象名称
	private String objectValue;	// 对象值

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectValue() {
		return objectValue;
	}

	public void setObjectValue(String objectValue) {
		this.objectValue = objectValue;
	}
}
