/*
 * Builds the list of selectable frequencies once, at class load, as id/name maps, and filters it
 * per subsystem for page drop-downs. Names come in English when config JES_LOGGER_LOCAL is "en"
 * and in Chinese otherwise, falling back to each type's Chinese name. getFreqsMap re-indexes the
 * filtered list by id.
 */
package jes.tools.frequence;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;

import org.apache.commons.lang.StringUtils;

public class FrequenceModel {
	/**
	 * Filled only by the static block, in FrequenceType.getAll() order. getFreqs hands out these
	 * same map instances, so a caller that changes one changes it for every later caller.
	 */
	private static final List<Map<String, String>> frequences = new LinkedList<Map<String, String>>();
	static {
		boolean isEn = false;
		String jesLoggerLocal = JesConfig.getConfigValue("JES_LOGGER_LOCAL",
				"zh");
		if ("en".equals(jesLoggerLocal))
			isEn = true;
		for (FrequenceType f : FrequenceType.getAll()) {
			String frequenceName = "";
			if (isEn) {
				frequenceName = MessagesSupport
						.getMessage("jes-api.jes.tools.frequence.FrequenceType."
								+ f.getValueString(), null, f.getCnName(),
								Locale.ENGLISH);
			} else {
				frequenceName = MessagesSupport
						.getMessage("jes-api.jes.tools.frequence.FrequenceType."
								+ f.getValueString(), null, f.getCnName(),
								Locale.CHINA);
			}
			frequences.add(new EasyMap().putValue("id", f.getValueString())
					.putValue("name", frequenceName));

		}
	}
	/**
	 * 获取页面选择频率下拉列表
	 * 
	 * @param ssId
	 * @return
	 */
	public static List<Map<String, String>> getFreqs(String ssId) {
		LinkedList<Map<String, String>> list = new LinkedList<Map<String, String>>();
		String reportDefaultFreqs = JesConfig.getConfigValue(ssId
				+ ".REPORT_DEFAULT_FREQS");
		// A configured comma list takes precedence over the hard-coded subsystem rules. Entries
		// are matched exactly, so in "M, Q" the entry " Q" would not match Q because of the space.
		if (StringUtils.isNotBlank(reportDefaultFreqs)) {
			List<String> subsystemFreqsList = Arrays.asList(reportDefaultFreqs
					.split(","));
			for (Map<String, String> freq : frequences) {
				if (subsystemFreqsList.contains(freq.get("id")))
					list.add(freq);
			}
			return list;
		}
		// Without that config, known subsystem ids get fixed subsets, and an unknown id falls
		// through to every frequency whose id does not start with RH.
		if ("PISA".equals(ssId)) {
			for (Map<String, String> freq : frequences) {
				if ("M".equals(freq.get("id")) || "Q".equals(freq.get("id"))
						|| "Y".equals(freq.get("id")))
					list.add(freq);
			}
			return list;
		}

		if ("DIS".equals(ssId) || "FSD".equals(ssId) || "GRZX".equals(ssId)
				|| "LRE".equals(ssId)) {
			for (Map<String, String> freq : frequences) {
				if ("D".equals(freq.get("id")) || "W".equals(freq.get("id"))
						|| "M".equals(freq.get("id")) || "Q".equals(freq.get("id"))
						|| "Y".equals(freq.get("id")) || "T".equals(freq.get("id"))
						|| "L".equals(freq.get("id")))
					list.add(freq);
			}
			return list;
		}
		if ("WANG".equals(ssId)) {
			for (Map<String, String> freq : frequences) {
				if ("D".equals(freq.get("id")) || "M".equals(freq.get("id"))
						|| "Q".equals(freq.get("id")) || "Y".equals(freq.get("id")))
					list.add(freq);
			}
			return list;
		}
		if ("JRTJ".equals(ssId)) {
			// JRTJ gets a copy of the full list, RH types included.
			return new LinkedList<Map<String, String>>(frequences);
		}
		for (Map<String, String> freq : frequences) {
			if (!freq.get("id").startsWith("RH")) {
				list.add(freq);
			}
		}
		return list;

	}
	/**
	 * 获取页面选择频率下拉列表，map形式
	 * 
	 * @param ssId
	 * @return
	 */
	public static Map<String, Map<String, String>> getFreqsMap(String ssId) {
		List<Map<String, String>> freqs = getFreqs(ssId);
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Map<String, String> freq : freqs) {
			// Keyed by id; the HashMap's iteration order does not follow the list order.
			map.put(freq.get("id"), freq);
		}
		return map;
	}
}
