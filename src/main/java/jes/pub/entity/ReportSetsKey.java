/*
 * Holds a report set id and two resource ids as plain strings. resId2 and resId1 are separate
 * fields, with no link or order kept between them.
 */
package jes.pub.entity;

public class ReportSetsKey {
	
	private String reportSetId;
	private String resId2;
	private String resId1;

	public String getReportSetId() {
		return reportSetId;
	}

	public void setReportSetId(String reportSetId) {
		this.reportSetId = reportSetId;
	}

	public String getResId2() {
		return resId2;
	}

	public void setResId2(String resId2) {
		this.resId2 = resId2;
	}

	public String getResId1() {
		return resId1;
	}

	public void setResId1(String resId1) {
		this.resId1 = resId1;
	}
}
