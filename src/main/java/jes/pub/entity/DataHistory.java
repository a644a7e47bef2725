/*
 * Records one value change: template, object key and column, bank and data date, user and modify
 * time, the original and updated values, and user and bank display names. Two boolean switches and
 * a contrast list of strings travel with the record. Every field goes through plain accessors that
 * never validate or copy.
 */
package jes.pub.entity;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DataHistory {
	/**
	 * One logger shared by all instances and exposed through the static getLogger.
	 */
	private static final Logger logger = Logger.getLogger(DataHistory.class);
	private String ssId;
	private String templateId;//模板标识
	private String objectKey;//对象主键
	private String columnId;//字段标识
	private String bankId;//机构号
	private String dataDate;//数据日期
	private String userId;//用户标识
	private String modifyTime;//修改时间	
	private String originalValue;
	private String updateValue;
	private String userName;
	private String bankName;
	/**
	 * Both switches start false, so a record built without setters has them off.
	 */
	private boolean saveOri = false;
	private boolean filterNull = false;
	/**
	 * Starts as an empty list rather than null, so callers can add to it straight away.
	 */
	private List<String> contrast = new ArrayList<String>();
	
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getObjectKey() {
		return objectKey;
	}
	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	/**
	 * Static, so it returns the class-wide logger without needing an instance.
	 */
	public static Logger getLogger() {
		return logger;
	}
	public boolean isSaveOri() {
		return saveOri;
	}
	public void setSaveOri(boolean saveOri) {
		this.saveOri = saveOri;
	}
	public boolean isFilterNull() {
		return filterNull;
	}
	public void setFilterNull(boolean filterNull) {
		this.filterNull = filterNull;
	}
	/**
	 * Returns the live list, not a copy; adding to the result changes this record's contrast list.
	 */
	public List<String> getContrast() {
		return contrast;
	}
	/**
	 * Replaces the list reference outright; passing null makes later getContrast calls return null
	 * instead of the initial empty list.
	 */
	public void setContrast(List<String> contrast) {
		this.contrast = contrast;
	}
	public String getOriginalValue() {
		return originalValue;
	}
	public void setOriginalValue(String originalValue) {
		this.originalValue = originalValue;
	}
	public String getUpdateValue() {
		return updateValue;
	}
	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
}
