package jes.pub.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;

/**
 * 登录登记（jes_login_reg 一行），仅在 BSYS_LOGIN_INDB=Y 时写入。
 */
public class LoginReg {

	private String loginId;	// 登录标识（加密的 用户\tIP\t毫秒）
	private String userId;	// 用户ID
	private String loginTime;	// 登录时间
	private String loginIp;	// 登录IP
	private String loginDesc;	// 登录说明
	private String loginExpiry;	// 登录失效时间
	private String loginHaertTime;	// 心跳时间
	private String sessionEx;	// 会话扩展信息

	/**
	 * Leaves every field null.
	 */
	public LoginReg() {
	}

	/**
	 * Fills the row from a login: its loginId, user id and client ip, with login and heartbeat time
	 * set to now and the expiry JES_PAGE_EXPIRE minutes (default 20) later, all as
	 * "yyyy-MM-dd HH:mm:ss".
	 */
	public LoginReg(Login login) {
		// A new format is made per call, because SimpleDateFormat must not be shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		long expireMinutes = JesConfig.getConfigValue("JES_PAGE_EXPIRE", (long) 20);
		this.loginId = login.getLoginId();
		this.userId = login.getUserId();
		this.loginIp = login.getClientIp();
		this.loginTime = format.format(now);
		// The heartbeat starts out equal to the login time, taken from the same now.
		this.loginHaertTime = this.loginTime;
		// The arithmetic is done in long. Example: 20 minutes gives 20*60*1000 = 1,200,000 ms, so
		// a 10:00:00 login expires at 10:20:00. loginDesc and sessionEx stay null.
		this.loginExpiry = format.format(new Date(now.getTime() + expireMinutes * 60L * 1000L));
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public String getLoginDesc() {
		return loginDesc;
	}

	public void setLoginDesc(String loginDesc) {
		this.loginDesc = loginDesc;
	}

	public String getLoginExpiry() {
		return loginExpiry;
	}

	public void setLoginExpiry(String loginExpiry) {
		this.loginExpiry = loginExpiry;
	}

	public String getLoginHaertTime() {
		return loginHaertTime;
	}

	public void setLoginHaertTime(String loginHaertTime) {
		this.loginHaertTime = loginHaertTime;
	}

	public String getSessionEx() {
		return sessionEx;
	}

	public void setSessionEx(String sessionEx) {
		this.sessionEx = sessionEx;
	}
}
