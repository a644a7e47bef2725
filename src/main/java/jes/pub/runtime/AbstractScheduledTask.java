/*
 * Base for tasks run by SchedulerTaskRunner. Subclasses supply checkRunned, runTask and
 * wirteLogger, while this class holds the task's configuration and its run state. The
 * configuration fields are protected, so subclasses assign them directly; calendarId has only a
 * getter. The status fields are volatile, so each write is visible to other threads, but updates
 * across several of them are not atomic.
 */
package jes.pub.runtime;

import jes.tools.frequence.FrequenceType;

/**
 * 由 SchedulerTaskRunner 调度的任务基类.
 * 
 * 配置信息: taskId, frequenceType, offsetDay(数据日期相对今天的偏移天数, 月任务-99表示每月1号下发),
 * startTime(最早启动时间 HHmm), serverName, calendarId(工作日历 "ssId_calendarId", 日任务非工作日不执行).
 * 运行状态: status, info, lastRunDate, minCheckDate.
 * equals/hashCode 只比较 SchedulerTaskRunner 会重新套用的配置(taskId, frequenceType, offsetDay,
 * startTime, serverName): 不一致时以新定义为准.
 */
public abstract class AbstractScheduledTask {
	/**
	 * Non-final and part of equals/hashCode, so changing it while the task is stored in a hash set
	 * puts the task in the wrong bucket.
	 */
	protected String taskId;
	protected FrequenceType frequenceType;
	protected int offsetDay;
	protected String startTime;
	protected String serverName;
	protected String calendarId;

	private volatile TaskStatus status;
	private volatile String info;
	private volatile String lastRunDate;
	private volatile String minCheckDate;

	/**
	 * @return dataDate 的任务是否已经运行过(数据库中已有记录)
	 */
	public abstract boolean checkRunned(String dataDate);

	/**
	 * 执行 dataDate 的任务
	 */
	public abstract ScheduledTaskResult runTask(String dataDate);

	/**
	 * 记录运行结果; 任务抛出异常时 result 为 null
	 */
	public abstract void wirteLogger(String dataDate, ScheduledTaskResult result);

	public String getTaskId() {
		return taskId;
	}

	public FrequenceType getFrequenceType() {
		return frequenceType;
	}

	public void setFrequenceType(FrequenceType frequenceType) {
		this.frequenceType = frequenceType;
	}

	public int getOffsetDay() {
		return offsetDay;
	}

	public void setOffsetDay(int offsetDay) {
		this.offsetDay = offsetDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public TaskStatus getStatus() {
		return status;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getLastRunDate() {
		return lastRunDate;
	}

	public void setLastRunDate(String lastRunDate) {
		this.lastRunDate = lastRunDate;
	}

	public String getMinCheckDate() {
		return minCheckDate;
	}

	public void setMinCheckDate(String minCheckDate) {
		this.minCheckDate = minCheckDate;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The getClass comparison means two different subclasses with the same settings are never
		// equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AbstractScheduledTask o = (AbstractScheduledTask) obj;
		// calendarId and the run-state fields are left out, so tasks that differ only in calendar
		// or status still count as equal.
		return offsetDay == o.offsetDay && eq(taskId, o.taskId)
				&& frequenceType == o.frequenceType && eq(startTime, o.startTime)
				&& eq(serverName, o.serverName);
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals with the usual multiplier of 31, so equal tasks
		// always hash alike.
		int h = taskId == null ? 0 : taskId.hashCode();
		h = 31 * h + (frequenceType == null ? 0 : frequenceType.hashCode());
		h = 31 * h + offsetDay;
		h = 31 * h + (startTime == null ? 0 : startTime.hashCode());
		return 31 * h + (serverName == null ? 0 : serverName.hashCode());
	}

	/**
	 * Two nulls are equal; otherwise the first value's equals decides.
	 */
	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [taskId=" + taskId + ", frequenceType=" + frequenceType
				+ ", offsetDay=" + offsetDay + ", startTime=" + startTime + ", serverName=" + serverName
				+ ", calendarId=" + calendarId + ", status=" + status + ", lastRunDate=" + lastRunDate
				+ ", minCheckDate=" + minCheckDate + ", info=" + info + "]";
	}
}
