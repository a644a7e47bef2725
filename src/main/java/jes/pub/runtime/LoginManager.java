/*
 * Keeps one Login per thread in a ThreadLocal. getLogin creates and stores an empty Login on first
 * use, so it never returns null.
 */
package jes.pub.runtime;

public final class LoginManager {
	//常驻的运行信息
	private static final ThreadLocal<Login> loginTL = new ThreadLocal<Login>();

	public static void setLogin(Login login) {

		loginTL.set(login);
	}

	/**
	 * 获得当前执行环境登陆对象
	 * 
	 * @return
	 */
	public static Login getLogin() {
		Login login = loginTL.get();
		if (login == null) {
			login = new Login();
			loginTL.set(login);

		}
		return login;
	}

	public static String getUserId() {
		return getLogin().getUserId();

	}
}
