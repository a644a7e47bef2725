/*
 * Callback run on a tree node during TreeModel's bottom-up traversals.
 */
package jes.pub.model;

/**
 *TreeNodeOperator 的子节点回调
 *
 */
public interface TreeNodeOperator {
	public void execute(TreeNodeModel node);
}
