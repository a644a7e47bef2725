/*
 * An immutable pair with final fields, which is what lets one shared instance stand for every
 * plain success.
 */
package jes.pub.model;

/**
 * @ResponseBody 返回的简单结果: 成功标志 + 提示信息
 */
public class ResultMsg {
	private static final ResultMsg SUCCESS_ONLY = new ResultMsg(true, null);

	private final boolean success;
	private final String msg;

	public ResultMsg(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	/**
	 * 无提示信息的成功结果
	 */
	public static ResultMsg getSuccessOnly() {
		// Returns the same object on every call, with msg null.
		return SUCCESS_ONLY;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
