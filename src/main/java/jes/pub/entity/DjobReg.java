/*
 * Registration record for a scheduled job: id, lock group, dependency flag and timeout, system id,
 * implementing class name, description, params, priority, retry count, target servers, scheduler
 * config and run statistics. Primitive int fields start at 0 and boxed ones at null. Only
 * getRetryTimes substitutes a default.
 */
package jes.pub.entity;

/**
 * 定时任务实体类
 */
public class DjobReg {
	private String djobId; //djobId

	private String lockGroup; //约束标识
	
	private String dependFlag;
	
	/**
	 * A primitive int, so an unset timeout reads as 0, not null.
	 */
	private int dependTimeout;//依赖任务的等待时长
	
	private String ssId;  //系统标识
	
	private String className;//全类名
	
	private String djobDesc;//djob描述
	
	private String djobParams;//djob参数
	
	private Short djobPriority;//djob优先级
	
	private Integer retryTimes;//失败重做次数
	
	private String serverName;//djob所偶遇的服务器：ALL、LOCAL、IP，逗号分隔
	
	private String schedulerConfig;//调度中心的配置

	/**
	 * avgrunSeconds and allrunTimes are ints, so they read 0 rather than null before being set.
	 */
	private int avgrunSeconds;//平均运行时长
	private int allrunTimes;//累计运行次数
	
	public DjobReg() {
	}
	
	public String getDjobId() {
		return djobId;
	}
	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}
	public String getLockGroup() {
		return lockGroup;
	}
	public void setLockGroup(String lockGroup) {
		this.lockGroup = lockGroup;
	}
	public String getDependFlag() {
		return dependFlag;
	}
	public void setDependFlag(String dependFlag) {
		this.dependFlag = dependFlag;
	}
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getDjobDesc() {
		return djobDesc;
	}
	public void setDjobDesc(String djobDesc) {
		this.djobDesc = djobDesc;
	}
	public String getDjobParams() {
		return djobParams;
	}
	public void setDjobParams(String djobParams) {
		this.djobParams = djobParams;
	}
	/**
	 * Applies no default, so it may return null, unlike getRetryTimes.
	 */
	public Short getDjobPriority() {
		return djobPriority;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getSchedulerConfig() {
		return schedulerConfig;
	}
	public void setSchedulerConfig(String schedulerConfig) {
		this.schedulerConfig = schedulerConfig;
	}
	public int getDependTimeout() {
		return dependTimeout;
	}
	public void setDependTimeout(int dependTimeout) {
		this.dependTimeout = dependTimeout;
	}

	/**
	 * Returns 0 when retryTimes was never set or was set to null, so callers can unbox without a
	 * null check; the field itself keeps the null.
	 */
	public Integer getRetryTimes(){
		return retryTimes==null?0:retryTimes;
	}
	public void setRetryTimes(Integer retryTimes){
		this.retryTimes = retryTimes;
	}
	public void setDjobPriority(Short djobPriority) {
		this.djobPriority=djobPriority;
	}
	public int getAvgrunSeconds() {
		return avgrunSeconds;
	}
	public void setAvgrunSeconds(int avgrunSeconds) {
		this.avgrunSeconds = avgrunSeconds;
	}

	public int getAllrunTimes() {
		return allrunTimes;
	}

	public void setAllrunTimes(int allrunTimes) {
		this.allrunTimes = allrunTimes;
	}
}
