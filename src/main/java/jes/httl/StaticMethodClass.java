/*
 * Static helpers for templates: a per-thread context map, lookups of log messages and
 * configuration values, and SQL queries returned either as one string or as HTML table rows with
 * every cell escaped.
 */
package jes.httl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;

/**
 * 
 * @Description: 模板公用方法类
 */
public class StaticMethodClass {

	/**
	 * One map per thread; it stays until replaced, since nothing here removes it.
	 */
	private static final ThreadLocal<Map<String, Object>> contextTL = new ThreadLocal<Map<String, Object>>();

	public static void setContext(Map<String, Object> context) {
		contextTL.set(context);
	}
	
	/**
	 * Creates and stores an empty map on first use, so later getContext calls on the same thread
	 * see it.
	 */
	public static Map<String, Object> getContextElseNew() {
		if(contextTL.get() == null)
			contextTL.set(new HashMap<String, Object>());
		return contextTL.get();
	}

	/**
	 * Returns null if nothing has been set on this thread.
	 */
	public static Map<String, Object> getContext() {
		return contextTL.get();
	}

	public static String message4log(String key) {
		return MessagesSupport.getLoggerMessage(key, null);
	}
	
	public static String config(String configItem, String defaultValue) {
		return JesConfig.getConfigValue(configItem, defaultValue);
	}
	
	public static String sqlv(String sql, Object... args) {
		return JdbcSupportDAO.queryForString(sql, args);
	}

	/**
	 * Emits only tr and td rows, with no table element. Cells follow the row map's iteration
	 * order, and an empty result gives an empty string.
	 */
	public static String sqlGrid(String sql, Object... args) {
		List<Map<String, Object>> results = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args);
		StringBuilder table = new StringBuilder();
		for (Map<String, Object> result : results) {
			table.append("<tr>");
			for (Object value : result.values()) {
				table.append("<td>");
				table.append(escapeHtml(value));
				table.append("</td>");
			}
			table.append("</tr>");
		}
		return table.toString();
	}

	/**
	 * Escapes the five HTML-special characters; a null cell becomes the text "null" through
	 * String.valueOf.
	 */
	private static String escapeHtml(Object value) {
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

}
