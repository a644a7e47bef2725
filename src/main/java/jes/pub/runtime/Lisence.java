/*
 * Deprecated class with the same fields, the same "=="-framed encrypted text form and the same
 * fallback in valueOf as License, but without a main method.
 */
package jes.pub.runtime;

import jes.utils.DateUtil;
import jes.utils.EncryptUtil;

@Deprecated
public class Lisence{
	private String user;
	private String mode;
	private String expirationDate;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isCopyRight() {
		// Only this exact mode literal returns true; the fallback mode never does.
		return "正式版".equals(mode);
	}

	@Override
	public String toString() {
		return "==" + EncryptUtil.encrypt(user + "|" + mode + "|" + expirationDate) + "==";
	}

	public static Lisence valueOf(String lisence) {
		Lisence l = new Lisence();

		try {
			// Any Throwable, including a null argument or decrypted text with fewer than three '|'
			// fields, produces the trial fallback below, whose expiry comes from
			// DateUtil.getOffsetDay(1).
			String[] lis = EncryptUtil.decrypt(lisence.substring(2, lisence.length() - 2)).split("\\|");
			l.setUser(lis[0]);
			l.setMode(lis[1]);
			l.setExpirationDate(lis[2]);
		} catch (Throwable e) {
			// 无效的授权
			l.setUser("测试用户");
			l.setMode("试用版");
			l.setExpirationDate(DateUtil.getOffsetDay(1));
		}

		return l;
	}
}
