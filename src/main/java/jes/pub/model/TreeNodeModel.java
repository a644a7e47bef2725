/*
 * A tree node sent to the browser as JSON: id, label, leaf flag, icon class and child list, plus a
 * computed level and a free-form tag. Children come either from the full constructor or one at a
 * time through addChild.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 树节点Model, 序列化为前端(ExtJS/easyui)树的json节点
 * 
 * level 是节点高度(叶子为1), 由 TreeModel.initLevel 计算; other 为自由标记(如"bank").
 */
public class TreeNodeModel {
	private String id;
	private String text;
	private boolean leaf;
	private String iconCls;
	/**
	 * Stays null until addChild or a setter supplies a list, so readers must allow for a null
	 * child list.
	 */
	private List<TreeNodeModel> children;
	/**
	 * Zero until something assigns it.
	 */
	private int level;
	private String other;

	public TreeNodeModel() {
		super();
	}

	public TreeNodeModel(String id, String text, boolean leaf, String iconCls,
			List<TreeNodeModel> children) {
		super();
		this.id = id;
		this.text = text;
		this.leaf = leaf;
		this.iconCls = iconCls;
		this.children = children;
	}

	/**
	 * 添加子节点, 子节点列表为空时先创建
	 */
	public void addChild(TreeNodeModel child) {
		// The list is created only when the first child arrives, so nodes without children keep a
		// null list. A list passed to the constructor or setter is appended to directly, so the
		// caller's list changes too.
		if (children == null) {
			children = new ArrayList<TreeNodeModel>();
		}
		children.add(child);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isLeaf() {
		return leaf;
	}

	/**
	 * Independent of children: nothing here keeps the leaf flag in step with whether the list is
	 * empty.
	 */
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public List<TreeNodeModel> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeModel> children) {
		this.children = children;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	@Override
	public String toString() {
		// 不输出children, 避免大树的日志过长
		return "TreeNodeModel [id=" + id + ", text=" + text + ", leaf=" + leaf
				+ ", iconCls=" + iconCls + ", level=" + level + ", other=" + other + "]";
	}
}
