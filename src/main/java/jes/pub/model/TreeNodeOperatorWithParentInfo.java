/*
 * Callback run on a tree node together with its parent node, or null.
 */
package jes.pub.model;

public interface TreeNodeOperatorWithParentInfo {
	public void execute(TreeNodeModel node,TreeNodeModel parentNode);
}
