/*
 * Serializable bean linking a child value to its parent value, filled through setters. It defines
 * no equals, so instances compare by identity.
 */
package jes.tools;

import java.io.Serializable;

/**
 * 父子关系(如机构汇总关系): child 的上级为 parent
 */
public class ParentChild<C, P> implements Serializable {

	private static final long serialVersionUID = -1402381745432856630L;

	private C child;
	private P parent;

	public ParentChild() {
	}

	public C getChild() {
		return child;
	}

	public void setChild(C child) {
		this.child = child;
	}

	public P getParent() {
		return parent;
	}

	public void setParent(P parent) {
		this.parent = parent;
	}
}
