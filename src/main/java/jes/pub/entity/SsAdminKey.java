/*
 * Pairs a subsystem id with a user id as the key of an admin row. It defines no equals or
 * hashCode.
 */
package jes.pub.entity;

/**
 * 子系统管理员主键（jes_ss_admin：SS_ID + USER_ID）。
 */
public class SsAdminKey {

	private String ssId;	// 子系统ID
	private String userId;	// 用户ID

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
}
