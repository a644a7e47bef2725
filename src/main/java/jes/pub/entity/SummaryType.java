/*
 * Holder for one institution summary type: its id, name, owning subsystem and last modification
 * time. The time is kept as a string, so sorting or parsing it depends on the format the writer
 * used.
 */
package jes.pub.entity;

/**
 * 机构汇总类型（jes_inst_summary_types 一行）。
 */
public class SummaryType {

	private String summaryTypeId;	// 汇总类型ID
	private String summaryTypeName;	// 汇总类型名称
	private String ssId;	// 子系统ID
	private String lastModifyDate;	// 最后修改时间

	public String getSummaryTypeId() {
		return summaryTypeId;
	}

	public void setSummaryTypeId(String summaryTypeId) {
		this.summaryTypeId = summaryTypeId;
	}

	public String getSummaryTypeName() {
		return summaryTypeName;
	}

	public void setSummaryTypeName(String summaryTypeName) {
		this.summaryTypeName = summaryTypeName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}
}
