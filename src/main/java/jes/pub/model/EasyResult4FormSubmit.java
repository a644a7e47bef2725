/*
 * Both fields are set once in the constructor and have getters only, so a result cannot change
 * after it is built.
 */
package jes.pub.model;

/**
 * 表单提交的json结果: 成功标志 + 提示信息, toJson() 继承自 JsonModel
 */
public class EasyResult4FormSubmit extends JsonModel {
	private boolean success;
	private String msg;

	public EasyResult4FormSubmit(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
