/*
 * Mutable bean for one tracked SQL execution: who requested it, the statement, and its progress
 * through execState. Times and the heartbeat are Strings, and the setters accept any execState
 * text, so state transitions are enforced only by the code that writes these fields. exeSql holds
 * the full statement, while sqlDesc is a readable label.
 */
package jes.pub.entity;

/**
 * 可取消SQL的执行记录（jes_cancelable_sql 一行），由 CancelableSqlExecutor 按 CancelableSql 请求填写。
 */
public class JesCancelableSql {

	private String tid;	// 主键
	private String ssKey;	// 请求key
	private String sqlDesc;	// SQL操作描述
	private String ssId;	// 子系统ID
	private String createTime;	// 创建时间
	private String createUser;	// 创建人
	private String startTime;	// 开始时间
	private String endTime;	// 结束时间
	/**
	 * Text like the other times; nothing in this class refreshes it.
	 */
	private String handlerHeart;	// 执行心跳
	/**
	 * WAITTING keeps this spelling. Code comparing states must use the same text, because a
	 * corrected spelling would not match stored rows.
	 */
	private String execState;	// WAITTING/RUNNING/CANCELLING/CANCELLED/END/ERROR
	private String errorMsg;	// 错误信息
	private String serverName;	// 执行服务
	/**
	 * v1 to v3 are spare text columns; this class gives them no meaning.
	 */
	private String v1;
	private String v2;
	private String v3;
	/**
	 * Holds the whole statement, unlike the short sqlDesc.
	 */
	private String exeSql;	// 执行的SQL（LONGVARCHAR）

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getSsKey() {
		return ssKey;
	}

	public void setSsKey(String ssKey) {
		this.ssKey = ssKey;
	}

	public String getSqlDesc() {
		return sqlDesc;
	}

	public void setSqlDesc(String sqlDesc) {
		this.sqlDesc = sqlDesc;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getHandlerHeart() {
		return handlerHeart;
	}

	public void setHandlerHeart(String handlerHeart) {
		this.handlerHeart = handlerHeart;
	}

	public String getExecState() {
		return execState;
	}

	public void setExecState(String execState) {
		this.execState = execState;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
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

	public String getExeSql() {
		return exeSql;
	}

	public void setExeSql(String exeSql) {
		this.exeSql = exeSql;
	}
}
