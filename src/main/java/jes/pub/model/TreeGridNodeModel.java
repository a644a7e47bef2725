/*
 * Tree node for a one-level expanded tree grid that adds nine string cells, c1 to c9, to the
 * inherited TreeNodeModel fields. Its setters return the node itself, so cells can be filled in
 * one chained expression.
 */
package jes.pub.model;

import java.util.List;

/**
 * 一维展开TreeGrid节点Model
 *
 */
public class TreeGridNodeModel extends TreeNodeModel{
	private String c1;
	private String c2;
	private String c3;
	private String c4;
	private String c5;
	private String c6;
	private String c7;
	private String c8;
	private String c9;
	public TreeGridNodeModel() {
		super();
	}
	/**
	 * Passes id, text, leaf flag, icon class and children straight to the TreeNodeModel
	 * constructor.
	 */
	public TreeGridNodeModel(String id, String text, boolean leaf,
			String iconCls, List<TreeNodeModel> children) {
		super(id, text, leaf, iconCls, children);
	}
	
	@Override
	public String toString(){
		// Lists all nine cells, then appends the inherited toString output.
		return "TreeGridNodeModel [c1=" + c1 + ", c2=" + c2 + ", c3=" + c3
				+ ", c4=" + c4 + ", c5=" + c5 + ", c6=" + c6 + ", c7=" + c7
				+ ", c8=" + c8 + ", c9=" + c9 + ", toString()="
				+ super.toString() + "]";
	}

	public String getC1() {
		return c1;
	}
	/**
	 * Returning this lets calls chain, as in node.setC1(a).setC2(b); the same holds for every cell
	 * setter.
	 */
	public TreeGridNodeModel setC1(String c1) {
		this.c1 = c1;
		return this;
	}
	public String getC2() {
		return c2;
	}
	public TreeGridNodeModel setC2(String c2) {
		this.c2 = c2;
		return this;
	}
	public String getC3() {
		return c3;
	}
	public TreeGridNodeModel setC3(String c3) {
		this.c3 = c3;
		return this;
	}
	public String getC4() {
		return c4;
	}
	public TreeGridNodeModel setC4(String c4) {
		this.c4 = c4;
		return this;
	}
	public String getC5() {
		return c5;
	}
	public TreeGridNodeModel setC5(String c5) {
		this.c5 = c5;
		return this;
	}
	public String getC6() {
		return c6;
	}
	public TreeGridNodeModel setC6(String c6) {
		this.c6 = c6;
		return this;
	}
	public String getC7() {
		return c7;
	}
	public TreeGridNodeModel setC7(String c7) {
		this.c7 = c7;
		return this;
	}
	public String getC8() {
		return c8;
	}
	public TreeGridNodeModel setC8(String c8) {
		this.c8 = c8;
		return this;
	}
	public String getC9() {
		return c9;
	}
	public TreeGridNodeModel setC9(String c9) {
		this.c9 = c9;
		return this;
	}
}
