/*
 * Adds subKey, which points to a memo list, to the inherited key fields.
 */
package jes.pub.entity;

/**
 * 填报备注标志（jes_fill_memo_flag 一行）。
 */
public class FillMemoFlag extends FillMemoFlagKey {

	private String subKey;	// 备注列表的Key

	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}
}
