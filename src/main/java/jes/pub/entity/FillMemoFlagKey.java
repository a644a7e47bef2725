/*
 * Groups five string fields into one key. No field is checked or normalized, so dataDate keeps
 * whatever text the caller supplies.
 */
package jes.pub.entity;

public class FillMemoFlagKey {
	private String ssId; // 系统ID
	private String objectId; // 对象ID
	private String bankId; // 开户行
	private String dataDate; // 填补日期
	private String forWhat; // 填补模块页面

	/**
	 * Leaves every field null until the setters run.
	 */
	public FillMemoFlagKey() {

	}

	/**
	 * Arguments follow the field order ssId, objectId, bankId, dataDate, forWhat. All are Strings,
	 * so a misordered call still compiles and yields a different key.
	 */
	public FillMemoFlagKey(String ssId, String objectId, String bankId, String dataDate, String forWhat) {
		super();
		this.ssId = ssId;
		this.objectId = objectId;
		this.bankId = bankId;
		this.dataDate = dataDate;
		this.forWhat = forWhat;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getForWhat() {
		return forWhat;
	}

	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}

}
