/*
 * Five strings that identify one dependency or constraint entry: system id, business id, depend
 * type, flag id and forWhat. Per the field comments, what busId and flagId hold changes with the
 * dependency kind and the depend type.
 */
package jes.pub.entity;

public class DependInfoKey {
	private String ssId;			//系统标识
	private String busId;			//业务标识( 根据依赖区分是交易号或者excel的mkey)
	private String dependType;		//依赖类型(1,外部依赖 2,定时任务 3:lockgroup 4:djobId)
	private String flagId;			//标识的id(根据依赖类型变化也会变化)
	private String forWhat;			//区分是depend还是 约束

	public DependInfoKey(){
		//无参构造函数
	}
	
	/**
	 * Arguments follow field order: ssId, busId, dependType, flagId, forWhat. All are Strings, so
	 * swapped arguments still compile.
	 */
	public DependInfoKey(String ssId,String busId,String dependType,String flagId,String forWhat){
		this.ssId=ssId;
		this.busId=busId;
		this.dependType=dependType;
		this.flagId=flagId;
		this.forWhat=forWhat;
	}
	
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	public String getBusId() {
		return busId;
	}
	public void setBusId(String busId) {
		this.busId = busId;
	}
	public String getDependType() {
		return dependType;
	}
	public void setDependType(String dependType) {
		this.dependType = dependType;
	}
	public String getFlagId() {
		return flagId;
	}
	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}

	public String getForWhat() {
		return forWhat;
	}

	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}
	
}
