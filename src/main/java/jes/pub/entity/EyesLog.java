package jes.pub.entity;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 四眼操作日志（jes_eyes_log 一行）：操作对象以JSON文本保存，操作内容为模板；operTypeName 仅用于显示。
 */
public class EyesLog extends EyesLogKey {

	private String operObject;	// 操作对象（JSON）
	private String operContent;	// 操作内容模板
	private String operStat;	// 操作状态
	private String operTypeName;	// 操作类型名称（不入库）

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	public String getOperStat() {
		return operStat;
	}

	public void setOperStat(String operStat) {
		this.operStat = operStat;
	}

	public String getOperTypeName() {
		return operTypeName;
	}

	public void setOperTypeName(String operTypeName) {
		this.operTypeName = operTypeName;
	}

	/**
	 * Parses the operObject JSON into the given type (callers pass Map.class); on a parse failure
	 * the stack trace is printed and null is returned, as EyesLogKey does for the object key.
	 */
	public <T> T getOperObject(Class<T> type) {
		// A fresh ObjectMapper is built on every call. The plain getter above returns the raw JSON
		// text instead.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(operObject, type);
		} catch (Exception e) {
			// Errors are only printed, so the caller gets null and must check for it.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes the object to JSON into operObject; if writing fails the previous value is kept
	 * and the error only printed.
	 */
	public void setOperObjectByObj(Object operObject) {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// The old value is replaced only when serialization succeeds.
			this.operObject = mapper.writeValueAsString(operObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
