/*
 * Tree node for multi-angle report analysis that also carries an input status and a verify status
 * string, with plain getters and setters.
 */
package jes.pub.model;

/**
 * 报表多角度分析  树节点  指标
 *
 */
public class ReportStatusTreeNodeMode    extends TreeNodeModel 	{

	/**
	 * 录入状态
	 */
	private  String inputStatus;
	/**
	 * 审核状态
	 */
	private  String verifyStatus;
	// getter methods
	public String getInputStatus() {
		return inputStatus;
	}
	public void setInputStatus(String inputStatus) {
		this.inputStatus = inputStatus;
	}

	public String getVerifyStatus() {
		return verifyStatus;
	}
	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}
	
}
