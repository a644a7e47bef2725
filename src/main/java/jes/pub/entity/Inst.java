/*
 * Mutable bean for one institution record, covering identity, hierarchy, flags, contact details,
 * dates and several external codes. The tree exists only through parentInstId naming another
 * instId, with instLayer stored separately as a depth. Nothing here checks that the two agree or
 * that the parent exists. instLayer and orderNum are Integer and can be null, so unboxing either
 * into an int throws NullPointerException.
 */
package jes.pub.entity;

/**
 * 机构（jes_inst 一行）。
 */
public class Inst {

	private String instId;	// 机构ID
	private String instName;	// 机构名称
	private String instSmpName;	// 机构简称
	/**
	 * Walking up from a node follows this id until it is empty. Nothing here prevents a cycle in
	 * the data.
	 */
	private String parentInstId;	// 上级机构，空为根
	/**
	 * Stored rather than computed from parentInstId, so it can go stale when a parent changes.
	 */
	private Integer instLayer;	// 机构层级
	private String legalPersonFlag;	// 法人标志
	private String legalPersonType;	// 法人类型
	/**
	 * Like the other flags, this is free text; no set of allowed values is checked here.
	 */
	private String headquartersFlag;	// 总行标志
	private String managerFlag;	// 管理机构标志
	private String address;	// 地址
	private String zip;	// 邮编
	private String tel;	// 电话
	private String fax;	// 传真
	/**
	 * An Integer, so sorting by it must handle null.
	 */
	private Integer orderNum;	// 排序号
	private String description;	// 描述
	/**
	 * Dates are text, and comparing them as strings gives time order only if the stored format is
	 * fixed-width and year-first.
	 */
	private String startDate;	// 启用日期
	private String endDate;	// 停用日期
	private String createTime;	// 创建时间
	/**
	 * A String rather than a Boolean; calling equals on a constant instead of on this value stays
	 * null-safe.
	 */
	private String enabled;	// 是否有效
	private String instRegion;	// 地区
	private String pbocInstCode;	// 人行机构代码
	private String stdInstCode;	// 标准机构代码
	private String legalPersonCode;	// 法人代码
	private String instLicenceCode;	// 金融许可证号
	/**
	 * Kept apart from pbocInstCode, and neither is derived from the other here.
	 */
	private String pbocInstCode14;	// 人行14位机构代码
	private String taxpayerIdentificationId;	// 纳税人识别号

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

	public String getInstSmpName() {
		return instSmpName;
	}

	public void setInstSmpName(String instSmpName) {
		this.instSmpName = instSmpName;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public Integer getInstLayer() {
		return instLayer;
	}

	public void setInstLayer(Integer instLayer) {
		this.instLayer = instLayer;
	}

	public String getLegalPersonFlag() {
		return legalPersonFlag;
	}

	public void setLegalPersonFlag(String legalPersonFlag) {
		this.legalPersonFlag = legalPersonFlag;
	}

	public String getLegalPersonType() {
		return legalPersonType;
	}

	public void setLegalPersonType(String legalPersonType) {
		this.legalPersonType = legalPersonType;
	}

	public String getHeadquartersFlag() {
		return headquartersFlag;
	}

	public void setHeadquartersFlag(String headquartersFlag) {
		this.headquartersFlag = headquartersFlag;
	}

	public String getManagerFlag() {
		return managerFlag;
	}

	public void setManagerFlag(String managerFlag) {
		this.managerFlag = managerFlag;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public Integer getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Integer orderNum) {
		this.orderNum = orderNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getInstRegion() {
		return instRegion;
	}

	public void setInstRegion(String instRegion) {
		this.instRegion = instRegion;
	}

	public String getPbocInstCode() {
		return pbocInstCode;
	}

	public void setPbocInstCode(String pbocInstCode) {
		this.pbocInstCode = pbocInstCode;
	}

	public String getStdInstCode() {
		return stdInstCode;
	}

	public void setStdInstCode(String stdInstCode) {
		this.stdInstCode = stdInstCode;
	}

	public String getLegalPersonCode() {
		return legalPersonCode;
	}

	public void setLegalPersonCode(String legalPersonCode) {
		this.legalPersonCode = legalPersonCode;
	}

	public String getInstLicenceCode() {
		return instLicenceCode;
	}

	public void setInstLicenceCode(String instLicenceCode) {
		this.instLicenceCode = instLicenceCode;
	}

	public String getPbocInstCode14() {
		return pbocInstCode14;
	}

	public void setPbocInstCode14(String pbocInstCode14) {
		this.pbocInstCode14 = pbocInstCode14;
	}

	public String getTaxpayerIdentificationId() {
		return taxpayerIdentificationId;
	}

	public void setTaxpayerIdentificationId(String taxpayerIdentificationId) {
		this.taxpayerIdentificationId = taxpayerIdentificationId;
	}
}
