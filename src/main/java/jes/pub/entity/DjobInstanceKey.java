/*
 * Identity of one job run: data date, job id, system id and running params, all Strings, on top of
 * BaseDO. DjobInstance extends it with the run state.
 */
package jes.pub.entity;

import jes.tools.BaseDO;

public class DjobInstanceKey extends BaseDO{
	/**
	 * Java serialization version stamp for this key class.
	 */
	private static final long serialVersionUID = -8830497777814485257L;

	private String dataDate;//数据日期
	
    private String djobId;//djobId
	
	private String ssId;//系统标识
	
	private String runningParams;
	//数据日期
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
	//djobId
	public String getDjobId() {
		return djobId;
	}
	public void setDjobId(String djobId) {
		this.djobId = djobId;
	}
	//系统Id
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	
	public String getRunningParams() {
		return runningParams;
	}
	public void setRunningParams(String runningParams) {
		this.runningParams = runningParams;
	}

	public DjobInstanceKey(){}
	/**
	 * Parameters come in the order djobId, dataDate, ssId, runningParams, which differs from the
	 * field declaration order. All four are Strings, so a swap still compiles.
	 */
	public DjobInstanceKey(String djobId, String dataDate, String ssId, String runningParams) {
		super();
		this.djobId = djobId;
		this.dataDate = dataDate;
		this.ssId = ssId;
		this.runningParams = runningParams;
	}

}
