/*
 * Immutable outcome of an authentication check. The one-argument constructor leaves the message
 * null, which fits a success with nothing to report.
 */
package jes.pub.third;

/**
 * AuthorizationManager.checkAuth 的结果: 是否通过认证, 以及未通过时的提示信息
 */
public class LoginInfo {
	private final boolean success;
	private final String message;

	public LoginInfo(boolean success) {
		this(success, null);
	}

	public LoginInfo(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "LoginInfo [success=" + success + ", message=" + message + "]";
	}
}
