/*
 * Lists the supported data frequencies, each with a short code, the Frequence subclass that
 * implements it and a Chinese display name. A static block runs once when the enum loads. It
 * builds a code lookup, a type-to-class map, an unmodifiable list in declaration order and id/name
 * maps. getAllIdName turns these into localised maps on each call.
 */
package jes.tools.frequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;

/**
 * 数据频度类型
 */
public enum FrequenceType {
	day("D", FrequenceDay.class, "日"),
	week("W", FrequenceWeek.class, "周(日)"),
	tenDays("T", FrequenceTenDays.class, "旬"),
	month("M", FrequenceMonth.class, "月"),
	quarter("Q", FrequenceQuarter.class, "季"),
	halfyear("H", FrequenceHalfYear.class, "半年"),
	year("Y", FrequenceYear.class, "年"),
	longYear("L", FrequenceLongYear.class, "长期有效"),
			// 人行日
	rhRhDay("RHD", FrequenceRhDay.class, "人行日"),
			// 人行旬
	rhTenDays("RHT", FrequenceRhTenDays.class, "人行旬"),
	rhMonth("RHM", FrequenceRhMonth.class, "人行月"),
	rhQuarter("RHQ", FrequenceRhQuarter.class, "人行季"),
	rhHalfyear("RHH", FrequenceRhHalfYear.class, "人行半年"),
	rhYear("RHY", FrequenceRhYear.class, "人行年"),
	cfFrence("RH*", FrequenceCarrayForward.class, "结转频度"),
	twoWeeks("TW", FrequenceTwoWeeks.class, "双周"),
	fourWeeks("FW*", FrequenceFourWeeks.class, "四周"),
	;
	
	/**
	 * 系统中使用的简称
	 */
	private String valueString;
	/**
	 * 简称匹配的类
	 */
	private Class clazz;
	/**
	 * 中文名称
	 */
	private String cnName;
	
	private static final Map<String, FrequenceType> stringTypeMapping = new HashMap<String, FrequenceType>();
	private static final Map<FrequenceType, Class<Frequence>> typeMapping = 
			new HashMap<FrequenceType, Class<Frequence>>();
    
    private static final List<FrequenceType> all; 
    
    private static final List<Map<String, String>> allIdName; 
	
	static{
    	// Runs after all constants exist; as the codes are all distinct, no entry in
    	// stringTypeMapping overwrites another.
    	LinkedList<FrequenceType> types = new LinkedList<FrequenceType>();
		for (FrequenceType v : values()) {
			stringTypeMapping.put(v.getValueString(), v);
			typeMapping.put(v, v.getInnerClass());
			types.add(v);
		}

    	all = Collections.unmodifiableList(types);

    	List<Map<String, String>> idNames = new LinkedList<Map<String, String>>();
    	for(FrequenceType f:all) {
    		idNames.add(new EasyMap().putValue("id", f.getValueString()).putValue("name", f.getCnName()));
    	}
    	allIdName = Collections.unmodifiableList(idNames);
	}
	
	private FrequenceType(String valueString, Class clazz, String cnName) {
		this.valueString = valueString;
		this.clazz = clazz;
		this.cnName = cnName;
	}

	public String getValueString() {
		return valueString;
	}
	
	public Class getInnerClass(){
		return clazz;
	}
	
	public String getCnName() {
		return cnName;
	}

	
	public static List<FrequenceType> getAll(){
		return all;
	}

	/**
	 * 返回所有频度的id及本地化名称
	 */
	public static List<Map<String, String>> getAllIdName() {
		// Builds new mutable maps on each call. The message key is the code appended to a fixed
		// prefix, e.g. ending in FrequenceType.RHQ, and the stored Chinese name is passed along as
		// the third argument.
		List<Map<String, String>> allIdMessageName = new ArrayList<>();
		for (Map<String, String> idName :  allIdName) {
			Map<String, String> idMessageName = new HashMap<>();
			idMessageName.put("id", idName.get("id"));
			idMessageName.put("name",
					MessagesSupport.getMessage("jes-api.jes.tools.frequence.FrequenceType."+ idName.get("id"),null, idName.get("name"), null));
			allIdMessageName.add(idMessageName);
		}
		return allIdMessageName;
	}
	
	/**
	 * Exact-match lookup by code, e.g. TW gives twoWeeks; an unknown code or null returns null.
	 */
	public static FrequenceType getTypeByString(String type){
		return stringTypeMapping.get(type);
	}
}
