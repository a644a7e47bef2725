/*
 * Plain mutable bean for one department record: four String fields with matching getters and
 * setters, and no validation, defaults, equals or hashCode. Two beans with the same departId are
 * therefore different objects, and any flag text is accepted as given.
 */
package jes.ioc.entity.sys;

/**
 * 部门（jes_department 一行）。
 */
public class Department {

	private String departId;	// 部门ID
	private String departName;	// 部门名称
	private String headquartersOnly;	// 仅总行
	private String managerOnly;	// 仅管理机构

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getHeadquartersOnly() {
		return headquartersOnly;
	}

	public void setHeadquartersOnly(String headquartersOnly) {
		this.headquartersOnly = headquartersOnly;
	}

	public String getManagerOnly() {
		return managerOnly;
	}

	public void setManagerOnly(String managerOnly) {
		this.managerOnly = managerOnly;
	}
}
