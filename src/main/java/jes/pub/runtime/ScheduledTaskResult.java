/*
 * A new result starts as unsuccessful with no message, because the boolean defaults to false. For
 * example, a result built only with setMessage("x") still reports failure.
 */
package jes.pub.runtime;

/**
 * 调度任务一次运行的结果, setter 返回自身以便链式调用
 */
public class ScheduledTaskResult {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public ScheduledTaskResult setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public ScheduledTaskResult setMessage(String message) {
		this.message = message;
		return this;
	}

	@Override
	public String toString() {
		return "ScheduledTaskResult [success=" + success + ", message=" + message + "]";
	}
}
