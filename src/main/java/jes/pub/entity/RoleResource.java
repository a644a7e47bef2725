/*
 * Grants a role access to one resource instance within a subsystem, recording the resource kind,
 * the role, the instance id and the instance name. It is a plain bean with no key class and no
 * equality, so duplicate rows are not detected here.
 */
package jes.pub.entity;

/**
 * 角色资源（jes_role_resource 一行）。
 */
public class RoleResource {

	private String resId;	// 资源类型，如 MENU
	private String roleId;	// 角色ID
	private String resImpId;	// 资源实例ID，如菜单ID
	private String resImpName;	// 资源实例名称
	private String ssId;	// 子系统ID

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getResImpId() {
		return resImpId;
	}

	public void setResImpId(String resImpId) {
		this.resImpId = resImpId;
	}

	public String getResImpName() {
		return resImpName;
	}

	public void setResImpName(String resImpName) {
		this.resImpName = resImpName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
