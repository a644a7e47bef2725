/*
 * Adds a checkbox state to a tree node; the primitive flag defaults to false, meaning unchecked.
 */
package jes.pub.model;

/**
 * 带复选框状态的树节点
 */
public class CheckedTreeNodeModel extends TreeNodeModel {
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
