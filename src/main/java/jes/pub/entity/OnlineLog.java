/*
 * Holder for one online log row: thread, time, text, user and an HTML flag, plus five generic
 * string slots v1 to v5. Every field is a nullable string, and no method does more than get or set
 * it.
 */
package jes.pub.entity;

/**
 * 在线日志（jes_online_log 一行）。
 */
public class OnlineLog {

	private String threadId;	// 线程ID
	private String logTime;	// 日志时间
	private String logInfo;	// 日志内容
	private String userId;	// 用户ID
	/**
	 * A string flag rather than a boolean, so its allowed values are defined by the code that
	 * writes and reads it.
	 */
	private String htmlFlag;	// HTML标志
	/**
	 * Generic extra columns that this class gives no meaning to; treat them as opaque.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public String getLogInfo() {
		return logInfo;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHtmlFlag() {
		return htmlFlag;
	}

	public void setHtmlFlag(String htmlFlag) {
		this.htmlFlag = htmlFlag;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public String getV2() {
		return v2;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public String getV3() {
		return v3;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	public String getV4() {
		return v4;
	}

	public void setV4(String v4) {
		this.v4 = v4;
	}

	public String getV5() {
		return v5;
	}

	public void setV5(String v5) {
		this.v5 = v5;
	}
}
