/*
 * Holds the three-part script key as Strings. forWhat separates scripts with different uses that
 * share an ssId and resId. No equals or hashCode is defined.
 */
package jes.pub.entity;

/**
 * 脚本主键（jes_script：SS_ID + FOR_WHAT + RES_ID）。
 */
public class JesScriptKey {

	private String ssId;	// 子系统ID
	private String forWhat;	// 用途，如 JES_RESOURCE、JES_DATA_LIST
	private String resId;	// 资源ID

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getForWhat() {
		return forWhat;
	}

	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}
}
