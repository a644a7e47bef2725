/*
 * Holds five string fields; operObjectKey stores a JSON object as text, and the two map accessors
 * convert between that text and a Map with a fresh Jackson ObjectMapper on each call.
 */
package jes.pub.entity;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

public class EyesLogKey {
	
	private String ssId;
	private String operType;
	private String operUser;
	private String operDateTime;
	private String operObjectKey;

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

	public String getOperObjectKey() {
		return operObjectKey;
	}
	
	/**
	 * Parses the stored JSON: for example, text {"id":"7"} gives a map with id mapped to 7. When
	 * Jackson throws, the stack trace is printed and null is returned, so callers must handle
	 * null.
	 */
	public Map<String, String> getOperObjectKeyMap() {
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.readValue(operObjectKey, Map.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
		
	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}
	
	/**
	 * Serializes the map to JSON text. If writing fails, the previous operObjectKey stays in
	 * place.
	 */
	public void setOperObjectKeyByMap(Map<String, String> operObjectKey){
		ObjectMapper mapper = new ObjectMapper();
		try {
			this.operObjectKey = mapper.writeValueAsString(operObjectKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
