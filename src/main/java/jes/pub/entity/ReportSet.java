/*
 * Holder for one report-set row: its id, subsystem, legal-entity code, name, reporting frequency,
 * institution and range name, plus the generic slots v1 to v5. It is a plain getter/setter bean
 * with no checks, so every field is a nullable string until it is set.
 */
package jes.pub.entity;

/**
 * 报表集（jes_report_set 一行）。
 */
public class ReportSet {

	private String reportSetId;	// 报表集ID
	private String ssId;	// 子系统ID
	private String lpCode;	// 法人代码
	private String reportSetName;	// 报表集名称
	/**
	 * The frequency is stored as free text; nothing here limits it to a fixed set of codes.
	 */
	private String reportFreqence;	// 报送频度
	/**
	 * The institution id is kept as text and is not linked to any institution object in this
	 * class.
	 */
	private String instId;	// 机构ID
	private String fitechRangeName;	// 范围名称
	/**
	 * Five spare string columns that this class gives no meaning to.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getReportSetId() {
		return reportSetId;
	}

	public void setReportSetId(String reportSetId) {
		this.reportSetId = reportSetId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getLpCode() {
		return lpCode;
	}

	public void setLpCode(String lpCode) {
		this.lpCode = lpCode;
	}

	public String getReportSetName() {
		return reportSetName;
	}

	public void setReportSetName(String reportSetName) {
		this.reportSetName = reportSetName;
	}

	public String getReportFreqence() {
		return reportFreqence;
	}

	public void setReportFreqence(String reportFreqence) {
		this.reportFreqence = reportFreqence;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getFitechRangeName() {
		return fitechRangeName;
	}

	public void setFitechRangeName(String fitechRangeName) {
		this.fitechRangeName = fitechRangeName;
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
