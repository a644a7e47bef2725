/*
 * Mutable bean for a cluster node's registration, adding runtime fields to the host and storePath
 * key from ClusterNodeKey. Every value is a String, including port and the heartbeat, change and
 * sync times, so numeric or time handling is left to the code that reads the bean. The setters
 * accept any text, so runMode and status may hold values outside the listed ones.
 */
package jes.pub.entity;

/**
 * 集群节点注册信息（jes_cluster_reg 一行）。
 */
public class ClusterNode extends ClusterNodeKey {

	private String serverName;	// MASTER 或 uuid
	/**
	 * Text such as "8080"; Integer.parseInt on it throws NumberFormatException if the value is not
	 * numeric.
	 */
	private String port;	// 端口
	private String webAppName;	// 应用名
	private String runMode;	// FOREGROUND/BACKGROUND/BOTH
	private String status;	// RUNNING/OUTAGE
	/**
	 * The field and its getHaertTime/setHaertTime accessors share this spelling, and the accessor
	 * names define the bean property, so renaming them changes the property name.
	 */
	private String haertTime;	// 心跳时间
	private String info;	// 节点信息
	private String changeTime;	// 修改时间
	private String changeUser;	// 修改人
	private String synchronizationTime;	// 同步时间
	private String innerIp;	// 内网IP
	/**
	 * outterIp keeps its spelling in the accessor names too; it is stored apart from innerIp, and
	 * neither is derived from the other.
	 */
	private String outterIp;	// 外网IP

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getWebAppName() {
		return webAppName;
	}

	public void setWebAppName(String webAppName) {
		this.webAppName = webAppName;
	}

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getHaertTime() {
		return haertTime;
	}

	public void setHaertTime(String haertTime) {
		this.haertTime = haertTime;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

	public String getChangeUser() {
		return changeUser;
	}

	public void setChangeUser(String changeUser) {
		this.changeUser = changeUser;
	}

	public String getSynchronizationTime() {
		return synchronizationTime;
	}

	public void setSynchronizationTime(String synchronizationTime) {
		this.synchronizationTime = synchronizationTime;
	}

	public String getInnerIp() {
		return innerIp;
	}

	public void setInnerIp(String innerIp) {
		this.innerIp = innerIp;
	}

	public String getOutterIp() {
		return outterIp;
	}

	public void setOutterIp(String outterIp) {
		this.outterIp = outterIp;
	}
}
