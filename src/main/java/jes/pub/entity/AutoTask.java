/*
 * Mutable bean for one scheduled-task record, with every column held as a String and no validation
 * in the setters. taskType chooses how taskInstance is to be read: as SQL text, a class name or a
 * bean name. runLock, serverName and enableFlag are plain values; this class does not act on them.
 */
package jes.pub.entity;

/**
 * 自动执行任务（jes_auto_task 一行）。
 */
public class AutoTask {

	private String taskId;	// 任务ID
	private String taskName;	// 任务名称
	private String taskType;	// SQL/CLASS/IOC
	private String taskInstance;	// SQL语句、类名或bean名
	private String taskConfig;	// 任务参数
	/**
	 * Stored as text, either DAY or digits followed by MINS such as 30MINS; nothing here parses
	 * it.
	 */
	private String taskRunner;	// DAY 或 nnMINS
	/**
	 * The pattern is fixed-width and year-first, so two such strings compare in time order with
	 * String.compareTo.
	 */
	private String lastRunTime;	// 最后运行时间 yyyy-MM-dd HH:mm:ss
	private String runLock;	// 运行锁 Y/N
	/**
	 * Null, empty, * and a specific name are all possible values, so a reader has to handle each
	 * of them.
	 */
	private String serverName;	// 运行服务器：*、空或服务名
	private String enableFlag;	// 启用标志
	private String taskDesc;	// 任务说明
	private String ssId;	// 子系统ID

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getTaskInstance() {
		return taskInstance;
	}

	public void setTaskInstance(String taskInstance) {
		this.taskInstance = taskInstance;
	}

	public String getTaskConfig() {
		return taskConfig;
	}

	public void setTaskConfig(String taskConfig) {
		this.taskConfig = taskConfig;
	}

	public String getTaskRunner() {
		return taskRunner;
	}

	public void setTaskRunner(String taskRunner) {
		this.taskRunner = taskRunner;
	}

	public String getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(String lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

	public String getRunLock() {
		return runLock;
	}

	public void setRunLock(String runLock) {
		this.runLock = runLock;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(String enableFlag) {
		this.enableFlag = enableFlag;
	}

	public String getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
