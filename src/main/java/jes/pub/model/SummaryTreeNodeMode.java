/*
 * Tree node for calculation formulas that adds an owner id, a calculation flag and a relational
 * operator flag, all strings with plain getters and setters, to TreeNodeModel.
 */
package jes.pub.model;

/**
 * 
 *计算公式 的树节点实体
 */
public class SummaryTreeNodeMode   extends TreeNodeModel{
	
	/**
	 * 所属人
	 */
	private String ownId;
	/**
	 * 计算标志
	 */
	private String calcFlag;
	/**
	 * 关系运算符
	 */
	private String operatorFlag;
	public String getOwnId() {
		return ownId;
	}
	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}
	public String getCalcFlag() {
		return calcFlag;
	}
	public void setCalcFlag(String calcFlag) {
		this.calcFlag = calcFlag;
	}
	public String getOperatorFlag() {
		return operatorFlag;
	}
	public void setOperatorFlag(String operatorFlag) {
		this.operatorFlag = operatorFlag;
	}
}
