/*
 * Adds the stored password text to the inherited userId and expiryTime key fields; the setter does
 * no checking.
 */
package jes.ioc.entity.sys;

/**
 * 密码历史（jes_pwd_his 一行）。
 */
public class PasswordHistory extends PasswordHistoryKey {

	private String password;	// 密码

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
