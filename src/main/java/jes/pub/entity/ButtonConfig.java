/*
 * Adds a button's display text, several filter strings, a deal type, a script class path, five
 * generic slots p1 to p5, a description and toolbar placement to the buttonId and ssId held in
 * ButtonConfigKey. Every field except toolbarOrder is a String. The class declares no constructor,
 * so the implicit one calls ButtonConfigKey() and the key fields start null; set them through
 * setButtonId and setSsId.
 */
package jes.pub.entity;

public class ButtonConfig extends ButtonConfigKey{
	private String buttonFId;
	private String buttonText;
	private String envTypeFilter;
	private String sysAdminFilter;
	private String roleFilter;
	private String authFilerFlag;
	private String dealType;
	private String httlJsClassPath;
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;

	private String buttonDesc;
	private String toolbarId;
	/**
	 * Boxed Integer, so it is null until set; unboxing it, for example while sorting buttons by
	 * toolbar order, throws NullPointerException for unset rows.
	 */
	private Integer toolbarOrder;

	public String getButtonFId() {
		return buttonFId;
	}

	public void setButtonFId(String buttonFId) {
		this.buttonFId = buttonFId;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getEnvTypeFilter() {
		return envTypeFilter;
	}

	public void setEnvTypeFilter(String envTypeFilter) {
		this.envTypeFilter = envTypeFilter;
	}

	public String getSysAdminFilter() {
		return sysAdminFilter;
	}

	public void setSysAdminFilter(String sysAdminFilter) {
		this.sysAdminFilter = sysAdminFilter;
	}

	public String getRoleFilter() {
		return roleFilter;
	}

	public void setRoleFilter(String roleFilter) {
		this.roleFilter = roleFilter;
	}

	public String getAuthFilerFlag() {
		return authFilerFlag;
	}

	public void setAuthFilerFlag(String authFilerFlag) {
		this.authFilerFlag = authFilerFlag;
	}

	public String getDealType() {
		return dealType;
	}

	public void setDealType(String dealType) {
		this.dealType = dealType;
	}

	public String getHttlJsClassPath() {
		return httlJsClassPath;
	}

	public void setHttlJsClassPath(String httlJsClassPath) {
		this.httlJsClassPath = httlJsClassPath;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

	public String getP3() {
		return p3;
	}

	public void setP3(String p3) {
		this.p3 = p3;
	}

	public String getP4() {
		return p4;
	}

	public void setP4(String p4) {
		this.p4 = p4;
	}

	public String getP5() {
		return p5;
	}

	public void setP5(String p5) {
		this.p5 = p5;
	}

	public String getButtonDesc() {
		return buttonDesc;
	}

	public void setButtonDesc(String buttonDesc) {
		this.buttonDesc = buttonDesc;
	}

	public String getToolbarId() {
		return toolbarId;
	}

	public void setToolbarId(String toolbarId) {
		this.toolbarId = toolbarId;
	}

	/**
	 * Returns the boxed value as stored, null included; no default order is substituted.
	 */
	public Integer getToolbarOrder() {
		return toolbarOrder;
	}

	public void setToolbarOrder(Integer toolbarOrder) {
		this.toolbarOrder = toolbarOrder;
	}
}
