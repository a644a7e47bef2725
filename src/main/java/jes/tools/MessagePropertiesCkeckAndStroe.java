/*
 * Compares the English message bundle with the Chinese one, where messages_zh_CN.properties is
 * backed by messages.properties, and writes sorted reports next to messages_en.properties. main
 * loads both maps through getPropertiesMapByFileName and merges their keys. For each language it
 * builds a full listing and a list of keys that language lacks, filled with the other language's
 * text, then hands both to writeProperties.
 */
package jes.tools;

import httl.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.utils.ChineseUtil;
import jes.utils.IOUtil;

import org.apache.commons.io.IOUtils;

public class MessagePropertiesCkeckAndStroe {
	
	public static void main(String[] args) {
		Map<String, String> enPropertiesMap = getPropertiesMapByFileName("messages_en.properties");
		Map<String, String> zhPropertiesMap = getAllZhPropertiesMap();
		
		Set<String> allKeySet = new HashSet<String>();
		allKeySet.addAll(enPropertiesMap.keySet());
		allKeySet.addAll(zhPropertiesMap.keySet());

		List<String> allKeyList = new ArrayList<String>();
		allKeyList.addAll(allKeySet);
		// Sorting the union makes both full files list the same keys in the same order, so they
		// line up line for line.
		Collections.sort(allKeyList);
		
		List<String> enPropertiesFullList = new ArrayList<String>();
		List<String> enPropertiesDefectList = new ArrayList<String>();
		List<String> zhPropertiesFullList = new ArrayList<String>();
		List<String> zhPropertiesDefectList = new ArrayList<String>();
		
		for (String key : allKeyList) {
			if (enPropertiesMap.containsKey(key)) {
				enPropertiesFullList.add(key + "=" + enPropertiesMap.get(key));
			} else {
				// A missing key still gets a bare line with no '=' to keep the full files aligned;
				// the borrowed Chinese text cannot be null, since a key absent from one map came
				// from the other.
				enPropertiesFullList.add(key);
				enPropertiesDefectList.add(key + "=" + zhPropertiesMap.get(key));
			}
			
			if (zhPropertiesMap.containsKey(key)) {
				zhPropertiesFullList.add(key + "=" + zhPropertiesMap.get(key));
			} else {
				// Example: key a only in English as Hello yields zh full line a and zh defect line
				// a=Hello.
				zhPropertiesFullList.add(key);
				zhPropertiesDefectList.add(key + "=" + enPropertiesMap.get(key));
			}
		}
		
		writeProperties("messages_en_full.properties", enPropertiesFullList);
		// Defect files are written only when something is missing; otherwise a defect file from an
		// earlier run is left untouched.
		if (enPropertiesDefectList.size() > 0) {
			writeProperties("messages_en_defect.properties", enPropertiesDefectList);
		}
		writeProperties("messages_zh_CN_full.properties", zhPropertiesFullList);
		if (zhPropertiesDefectList.size() > 0) {
			writeProperties("messages_zh_CN_defect.properties", zhPropertiesDefectList);
		}
	}
	
	private static void writeProperties(String fileName, List<String> propertiesList) {
		// The target directory is the folder holding the messages_en.properties classpath
		// resource, which must therefore be a file: URI.
		String baseFilePath = new File(URI.create(MessagePropertiesCkeckAndStroe.class.getClassLoader().getResource("messages_en.properties").toString())).getPath().replace("messages_en.properties", "");
		String fullFileName = baseFilePath + fileName;
		File file = new File(fullFileName);
		try {
			if (file.exists()) {
				file.delete();
			} else {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			// A null line ending makes IOUtils use the platform line separator.
			IOUtils.writeLines(propertiesList, null, fos);
			IOUtils.closeQuietly(fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("写入文件：" + fullFileName);
	}
	
	public static Map<String, String> getAllZhPropertiesMap() {
		Map<String, String> zhCnPropertiesMap = getPropertiesMapByFileName("messages_zh_CN.properties");
		Map<String, String> zhPropertiesMap = getPropertiesMapByFileName("messages.properties");
		// Entries from messages_zh_CN.properties win; messages.properties only fills the keys it
		// lacks.
		for (String key : zhPropertiesMap.keySet()) {
			if (!zhCnPropertiesMap.containsKey(key)) {
				zhCnPropertiesMap.put(key, zhPropertiesMap.get(key));
			}
		}
		return zhCnPropertiesMap;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, String> getPropertiesMapByFileName(String fileName) {
		String filePath = new File(URI.create(MessagePropertiesCkeckAndStroe.class.getClassLoader().getResource(fileName).toString())).getPath();
		File file = new File(filePath);
		Map<String, String> propMap = new HashMap<String, String>();
		try {
			FileInputStream fis = new FileInputStream(file);
			List<String> msgs = IOUtils.readLines(fis);
			for (String msg : msgs) {
				// Blank lines and lines without '=' are printed and skipped, so entries using ':'
				// or whitespace as the separator are not loaded.
				if (StringUtils.isBlank(msg)) {
					System.out.println(msg);
					continue;
				} 
				if (msg.indexOf("=") == -1) {
					System.out.println(msg);
					continue;
				}
				msg = msg.replace("\\:", ":");
				msg = msg.replace("\\=", "=");
				msg = msg.replace("\\!", "!");
				msg = msg.replace("\\t", "");
				msg = msg.replace("\\#", "#");
				// Key is the trimmed text before the first '=' after unescaping, value the decoded
				// rest; a repeated key keeps its last value.
				propMap.put(msg.substring(0, msg.indexOf("=")).trim(), ChineseUtil.decodeProperties(msg.substring(msg.indexOf("=") + 1)));
				IOUtil.closeQuietly(fis);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return propMap;
	}

}
