/*
 * Mutable bean that holds a job's identifiers (ssId, djobId), its data date, running parameters,
 * planned server, priority and planned start. Every field starts as null and is read and written
 * only through plain getters and setters, with no checks.
 */
package jes.pub.runtime;

public class Djob {

	private String ssId;
	private String djobId;
	private String dataDate;

	public Djob() {
	}

	private String runningParams;


	private String planServer;
	/**
	 * This is a boxed Short, so the priority can stay null when it is unset.
	 */
	private Short djobPriority;
	private String planStart;

	public String getRunningParams() {
		return runningParams;
	}

	public void setRunningParams(String runningParams) {
		this.runningParams = runningParams;
	}

	public String getPlanServer() {
		return planServer;
	}

	public void setPlanServer(String planServer) {
		this.planServer = planServer;
	}

	public Short getDjobPriority() {
		return djobPriority;
	}

	public void setDjobPriority(Short djobPriority) {
		this.djobPriority = djobPriority;
	}

	public String getPlanStart() {
		return planStart;
	}

	public void setPlanStart(String planStart) {
		this.planStart = planStart;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getDjobId() {
		return djobId;
	}

	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

}
