/*
 * Run state for one job instance, keyed by the date, job id, system id and params in
 * DjobInstanceKey. It holds check counts and times, feedback and lock-group status codes, planned
 * and running servers, issue data, priority, and the run's start, end, status and log. Two further
 * fields are copied from the plan table rather than computed. Only setRunningRetryTimes changes
 * its input; every other accessor stores and returns values unchanged.
 */
package jes.pub.entity;

public class DjobInstance extends DjobInstanceKey {
	/**
	 * Java serialization version stamp for this subclass, separate from the one in
	 * DjobInstanceKey.
	 */
	private static final long serialVersionUID = 1L;
	private Integer checkTimes;
	private String firstCheckTime;
	private String lastCheckTime;
	private String feebackFlag;//反馈标识(0:检测()未反馈  1:否决 2：已执行)
	/**
	 * Boxed, but the setter never stores null, so after any setter call it holds a number no
	 * greater than 99.
	 */
	private Integer runningRetryTimes;//计算中使用，剩余可重试次数
	private String lockGroupStatus;//约束（执行完毕） 0：初始    1：等待  2：阻塞
	private String planServer;
	private String issuedUser;
	private String issuedDate;
	/**
	 * Boxed Short, so it stays null until set.
	 */
	private Short djobPriority;
	private String runningServer;
	private String runningStart;
	private String runningEnd;
	private String runStatus;//执行状态：0-待执行 1-执行中 2-执行成功 3-执行失败 4-作废 5-开始故障恢复 6-故障恢复完成
	private String runningLog;
	private Integer planRetryTimes;//调度计划表的重试次数，非计算字段
	private String planStart;//调度计划表的开始时间，非计算字段
	
	public Integer getCheckTimes() {
		return checkTimes;
	}
	public void setCheckTimes(Integer checkTimes) {
		this.checkTimes = checkTimes;
	}
	public String getFirstCheckTime() {
		return firstCheckTime;
	}
	public void setFirstCheckTime(String firstCheckTime) {
		this.firstCheckTime = firstCheckTime;
	}
	public String getLastCheckTime() {
		return lastCheckTime;
	}
	public void setLastCheckTime(String lastCheckTime) {
		this.lastCheckTime = lastCheckTime;
	}
	public String getFeebackFlag() {
		return feebackFlag;
	}
	public void setFeebackFlag(String feebackFlag) {
		this.feebackFlag = feebackFlag;
	}
	public String getLockGroupStatus() {
		return lockGroupStatus;
	}
	public void setLockGroupStatus(String lockGroupStatus) {
		this.lockGroupStatus = lockGroupStatus;
	}
	public String getPlanServer() {
		return planServer;
	}
	public void setPlanServer(String planServer) {
		this.planServer = planServer;
	}
	public String getIssuedUser() {
		return issuedUser;
	}
	public void setIssuedUser(String issuedUser) {
		this.issuedUser = issuedUser;
	}
	public String getIssuedDate() {
		return issuedDate;
	}
	public void setIssuedDate(String issuedDate) {
		this.issuedDate = issuedDate;
	}
	public Short getDjobPriority() {
		return djobPriority;
	}
	public void setDjobPriority(Short djobPriority) {
		this.djobPriority = djobPriority;
	}
	public String getRunningServer() {
		return runningServer;
	}
	public void setRunningServer(String runningServer) {
		this.runningServer = runningServer;
	}
	public String getRunningStart() {
		return runningStart;
	}
	public void setRunningStart(String runningStart) {
		this.runningStart = runningStart;
	}
	public String getRunningEnd() {
		return runningEnd;
	}
	public void setRunningEnd(String runningEnd) {
		this.runningEnd = runningEnd;
	}
	public String getRunStatus() {
		return runStatus;
	}
	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}
	public String getRunningLog() {
		return runningLog;
	}
	public void setRunningLog(String runningLog) {
		this.runningLog = runningLog;
	}
	public String getPlanStart() {
		return planStart;
	}
	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}
	public Integer getRunningRetryTimes() {
		return runningRetryTimes;
	}
	public void setRunningRetryTimes(Integer runningRetryTimes) {
		// A null value or one above 99 becomes 99: 150 gives 99, null gives 99, 3 stays 3. Zero
		// and negative values pass through unchanged, so 99 acts only as an upper bound.
		if(runningRetryTimes==null || runningRetryTimes>99) runningRetryTimes=99;
		
		this.runningRetryTimes = runningRetryTimes;
	}

	public Integer getPlanRetryTimes() {
		return planRetryTimes;
	}

	/**
	 * Unlike setRunningRetryTimes, this applies no cap or null default, so planRetryTimes can be
	 * null or above 99.
	 */
	public void setPlanRetryTimes(Integer retryTimes) {
		this.planRetryTimes = retryTimes;
	}
}
