/*
 * Holds the two key columns as Strings. expiryTime is plain text, so ordering rows by it depends
 * entirely on its stored format.
 */
package jes.ioc.entity.sys;

/**
 * 密码历史主键（jes_pwd_his：USER_ID + EXPIRY_TIME）。
 */
public class PasswordHistoryKey {

	private String userId;	// 用户ID
	private String expiryTime;	// 失效时间

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(String expiryTime) {
		this.expiryTime = expiryTime;
	}
}
