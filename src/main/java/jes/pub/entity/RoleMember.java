/*
 * Links a role within an ssId to one member, with memberType giving the kind of member that
 * roleMember refers to.
 */
package jes.pub.entity;

public class RoleMember {
	
	private String ssId;
	private String roleId;
	private String roleMember;
	/**
	 * Stored as given; the setter accepts any string, not only the listed codes.
	 */
	private String memberType; //成员类型，U：用户 D：部门 G：用户组 


	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleMember() {
		return roleMember;
	}

	public void setRoleMember(String roleMember) {
		this.roleMember = roleMember;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}
}
