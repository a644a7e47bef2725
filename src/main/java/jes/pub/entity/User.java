/*
 * Holds one user account as read from the user tables, plus per-login facts that are not stored:
 * whether the user's institution is headquarters and which subsystems the user administers. The
 * admin checks at the bottom read only the user id and those login-time sets, so their answers
 * reflect the sets' contents, which stay empty until something fills them. The class is
 * Serializable and the sets are ordinary fields, so they are serialized together with the account
 * data.
 */
package jes.pub.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 用户（jes_user / jes_user_eyes 一行），另带登录时设置的总行与管理员标志。
 */
public class User implements Serializable {

	/**
	 * Fixed serialization version; changing it makes previously serialized users unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String userId;	// 用户ID
	private String userEname;	// 英文名
	private String userCname;	// 中文名
	/**
	 * Holds whatever value the caller sets; this class neither transforms nor compares it.
	 */
	private String password;	// 密码
	private String instId;	// 机构ID
	private String departId;	// 部门ID
	private String tel;	// 电话
	private String mobile;	// 手机
	private String address;	// 地址
	private String email;	// 邮箱
	private String lastModifyDate;	// 最后修改时间
	/**
	 * This flag, like the other status flags, is a string rather than a boolean, so compare it as
	 * text against the values the stored data uses.
	 */
	private String isFirstLogin;	// 是否首次登录
	/**
	 * A boxed Short, so it is null when no count was loaded; unboxing it without a null check
	 * throws NullPointerException.
	 */
	private Short wrongPwdCount;	// 密码错误次数
	private String wrongPwdDate;	// 密码错误时间
	private String isUserLocked;	// 是否锁定
	private String userLockedReson;	// 锁定原因
	private String startDate;	// 启用日期
	private String endDate;	// 停用日期
	private String createTime;	// 创建时间
	private String description;	// 描述
	private String enabled;	// 是否有效
	private String isDelete;	// 是否删除
	private String lastLoginDate;	// 最后登录时间
	private String passwordInited;	// 密码是否初始化
	private String ipLocked;	// IP锁定
	private String workState;	// 工作状态
	private String changeStatus;	// 变更状态
	private String changeUser;	// 变更人
	private String checkUser;	// 复核人
	private String lastLoginIp;	// 最后登录IP
	private String mainPage;	// 主页
	private String eyesStat;	// 四眼状态（jes_user_eyes）
	/**
	 * A primitive boolean, so it reads false until it is set.
	 */
	private boolean headquarter;	// 所在机构是否总行（登录时设置，不入库）
	/**
	 * Starts as an empty set so that isTechAdmin can answer before login fills it. The setter can
	 * still replace it with null, which isTechAdmin treats as no subsystems.
	 */
	private Set<String> techAdminSs = new HashSet<String>();	// 作为技术管理员的子系统（登录时设置，不入库）
	/**
	 * Follows the same rules as techAdminSs and is read by isBusAdminSs.
	 */
	private Set<String> busAdminSs = new HashSet<String>();	// 作为业务管理员的子系统（登录时设置，不入库）

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserEname() {
		return userEname;
	}

	public void setUserEname(String userEname) {
		this.userEname = userEname;
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getIsFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(String isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public Short getWrongPwdCount() {
		return wrongPwdCount;
	}

	public void setWrongPwdCount(Short wrongPwdCount) {
		this.wrongPwdCount = wrongPwdCount;
	}

	public String getWrongPwdDate() {
		return wrongPwdDate;
	}

	public void setWrongPwdDate(String wrongPwdDate) {
		this.wrongPwdDate = wrongPwdDate;
	}

	public String getIsUserLocked() {
		return isUserLocked;
	}

	public void setIsUserLocked(String isUserLocked) {
		this.isUserLocked = isUserLocked;
	}

	public String getUserLockedReson() {
		return userLockedReson;
	}

	public void setUserLockedReson(String userLockedReson) {
		this.userLockedReson = userLockedReson;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public String getPasswordInited() {
		return passwordInited;
	}

	public void setPasswordInited(String passwordInited) {
		this.passwordInited = passwordInited;
	}

	public String getIpLocked() {
		return ipLocked;
	}

	public void setIpLocked(String ipLocked) {
		this.ipLocked = ipLocked;
	}

	public String getWorkState() {
		return workState;
	}

	public void setWorkState(String workState) {
		this.workState = workState;
	}

	public String getChangeStatus() {
		return changeStatus;
	}

	public void setChangeStatus(String changeStatus) {
		this.changeStatus = changeStatus;
	}

	public String getChangeUser() {
		return changeUser;
	}

	public void setChangeUser(String changeUser) {
		this.changeUser = changeUser;
	}

	public String getCheckUser() {
		return checkUser;
	}

	public void setCheckUser(String checkUser) {
		this.checkUser = checkUser;
	}

	public String getLastLoginIp() {
		return lastLoginIp;
	}

	public void setLastLoginIp(String lastLoginIp) {
		this.lastLoginIp = lastLoginIp;
	}

	public String getMainPage() {
		return mainPage;
	}

	public void setMainPage(String mainPage) {
		this.mainPage = mainPage;
	}

	public String getEyesStat() {
		return eyesStat;
	}

	public void setEyesStat(String eyesStat) {
		this.eyesStat = eyesStat;
	}

	public boolean isHeadquarter() {
		return headquarter;
	}

	public void setHeadquarter(boolean headquarter) {
		this.headquarter = headquarter;
	}

	/**
	 * Returns the live set, not a copy, so adding to it directly changes what isTechAdmin answers.
	 */
	public Set<String> getTechAdminSs() {
		return techAdminSs;
	}

	/**
	 * Replaces the set reference; isTechAdmin accepts null here.
	 */
	public void setTechAdminSs(Set<String> techAdminSs) {
		this.techAdminSs = techAdminSs;
	}

	public Set<String> getBusAdminSs() {
		return busAdminSs;
	}

	public void setBusAdminSs(Set<String> busAdminSs) {
		this.busAdminSs = busAdminSs;
	}

	/**
	 * The platform super administrator is the built-in "admin" account, the same id the access
	 * checks let through.
	 */
	public boolean isRealAdmin() {
		// The literal comes first, so a null userId gives false instead of a NullPointerException.
		// The match is exact and case-sensitive, so "Admin" does not pass.
		return "admin".equals(userId);
	}

	/** Technical administrator of subsystem ssId (jes_ss_admin.TECH_ADMIN='Y', set at login). */
	public boolean isTechAdmin(String ssId) {
		// A null set means no subsystems. With the set {S1, S2}, the call with S1 returns true and
		// the call with S3 returns false; a null ssId returns false unless null was added to the
		// set.
		return techAdminSs != null && techAdminSs.contains(ssId);
	}

	/** Business administrator of subsystem ssId (jes_ss_admin.BUS_ADMIN='Y', set at login). */
	public boolean isBusAdminSs(String ssId) {
		// Mirrors isTechAdmin on the business-admin set. A user may be in both sets, and the two
		// checks are independent.
		return busAdminSs != null && busAdminSs.contains(ssId);
	}
}
