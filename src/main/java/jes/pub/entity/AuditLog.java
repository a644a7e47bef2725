/*
 * Mutable holder for one audit record: system id, operation type, target object and its key,
 * content, operating user and time, plus an audit user and time and a display name for the user.
 * Every field is a String behind a plain getter and setter, with no checks or formatting.
 */
package jes.pub.entity;

public class AuditLog{
	private String ssId;
	private String operType;
	private String operObject;
	private String operObjectKey;
	private String operContent;
	private String operUser;
	private String operDateTime;
	private String autitUser;
	private String autitDateTime;
	private String userCname;

	/**
	 * Sets only the seven operation fields; autitUser, autitDateTime and userCname stay null until
	 * their setters are called.
	 */
	public AuditLog(String ssId,String operType,String operObject,String operObjectKey,String operContent,String operUser,String operDateTime){
		this.ssId=ssId;
		this.operType=operType;
		this.operObject=operObject;
		this.operObjectKey=operObjectKey;
		this.operContent=operContent;
		this.operUser=operUser;
		this.operDateTime=operDateTime;
	}

	/**
	 * Leaves every field null, so each value must come through the setters.
	 */
	public AuditLog(){
		//无参构造函数
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}

	public String getAutitUser() {
		return autitUser;
	}

	public void setAutitUser(String autitUser) {
		this.autitUser = autitUser;
	}

	public String getAutitDateTime() {
		return autitDateTime;
	}

	public void setAutitDateTime(String autitDateTime) {
		this.autitDateTime = autitDateTime;
	}
}
