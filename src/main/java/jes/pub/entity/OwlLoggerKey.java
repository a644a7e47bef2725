/*
 * Key of a job log row: a job id paired with a data-date string. It has no equals or hashCode, so
 * instances compare by identity.
 */
package jes.pub.entity;

/**
 * OWL 作业日志主键（owl_logger：JOB_ID + DATA_DATE）。
 */
public class OwlLoggerKey {

	private String jobId;	// 作业ID
	private String dataDate;	// 数据日期

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
}
