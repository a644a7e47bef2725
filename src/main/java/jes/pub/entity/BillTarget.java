/*
 * Mutable bean linking one notice to one receiving user, with its own expiry flag and time kept as
 * Strings. Nothing here keeps expiredFlag and expiredTime consistent with each other or with
 * Billboard.expiredTime.
 */
package jes.pub.entity;

/**
 * 公告的接收人（jes_bill_target 一行）。
 */
public class BillTarget {

	private String billId;	// 公告ID
	private String userId;	// 接收人
	private String expiredFlag;	// 过期标志 Y/N
	private String expiredTime;	// 过期时间

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExpiredFlag() {
		return expiredFlag;
	}

	public void setExpiredFlag(String expiredFlag) {
		this.expiredFlag = expiredFlag;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}
}
