/*
 * Links a report set to resources through the inherited key, and carries extra names filled in by
 * joined queries. Only the key fields make up the link itself. The other fields are read-side
 * extras, except reportSetId2, which carries the second report set id used when a link's report
 * set is updated.
 */
package jes.pub.entity;

/**
 * 报表集与资源的关系（jes_report_sets 一行），另带查询时关联出的名称。
 */
public class ReportSets extends ReportSetsKey {

	/**
	 * Display names only; setting them does not change which resources the link points to.
	 */
	private String resName1;	// 资源1名称
	private String resName2;	// 资源2名称
	private String reportSetId2;	// 新报表集ID（updateReportSetsByResId1 使用）
	private String reportSetName;	// 报表集名称（关联 jes_report_set）
	private String instId;	// 机构ID（关联查询）
	private String instName;	// 机构名称（关联查询）
	private String v1;	// 报表集V1（关联查询）

	public String getResName1() {
		return resName1;
	}

	public void setResName1(String resName1) {
		this.resName1 = resName1;
	}

	public String getResName2() {
		return resName2;
	}

	public void setResName2(String resName2) {
		this.resName2 = resName2;
	}

	public String getReportSetId2() {
		return reportSetId2;
	}

	public void setReportSetId2(String reportSetId2) {
		this.reportSetId2 = reportSetId2;
	}

	public String getReportSetName() {
		return reportSetName;
	}

	public void setReportSetName(String reportSetName) {
		this.reportSetName = reportSetName;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}
}
