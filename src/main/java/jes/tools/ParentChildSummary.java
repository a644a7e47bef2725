/*
 * Extends ParentChild with two string flags, calcFlag and operatorFlag, held only through plain
 * getters and setters; nothing here reads them or does any summing.
 */
package jes.tools;

/**
 * 父节点属性值为子节点相加之和的情况
 */
public class ParentChildSummary<C,P> extends ParentChild<C,P>{
	
	private static final long serialVersionUID = 7512448280640317234L;


	public ParentChildSummary() {
		super();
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

	private String calcFlag;

	private String operatorFlag;

}
