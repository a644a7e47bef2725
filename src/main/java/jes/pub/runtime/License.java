/*
 * Holds a license's user, mode and expiration date, and converts them to and from a text form.
 * That form joins the three fields with '|', encrypts them with EncryptUtil and wraps the result
 * in "==" on both sides. valueOf reverses this, and on any failure it returns a trial license
 * instead of throwing.
 */
package jes.pub.runtime;

import jes.utils.DateUtil;
import jes.utils.EncryptUtil;

public class License{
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
		// Only the mode literal shown here counts as a full license; the fallback mode in valueOf
		// never matches it.
		return "正式版".equals(mode);
	}

	@Override
	public String toString() {
		return "==" + EncryptUtil.encrypt(user + "|" + mode + "|" + expirationDate) + "==";
	}

	public static License valueOf(String lisence) {
		License l = new License();

		try {
			// substring(2, length - 2) strips the two-character frame at each end before
			// decrypting. Text with fewer than three '|' parts throws at the index reads below,
			// and that leads to the fallback.
			String[] lis = EncryptUtil.decrypt(lisence.substring(2, lisence.length() - 2)).split("\\|");
			l.setUser(lis[0]);
			l.setMode(lis[1]);
			l.setExpirationDate(lis[2]);
		} catch (Throwable e) {
			// 无效的授权
			l.setUser("测试用户");
			l.setMode("试用版");
			// The fallback expiry is whatever DateUtil.getOffsetDay(1) returns.
			l.setExpirationDate(DateUtil.getOffsetDay(1));
		}

		return l;
	}

	public static void main(String[] args) {
		License license=new License();
		license.setUser("交付支持环境");
		license.setMode("正式版");
		license.setExpirationDate("2099-12-31");
		System.out.println(license.toString());
	}
}
