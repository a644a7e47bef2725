/*
 * Properties whose two getProperty overloads pass the result, default included, through
 * StringUtil.trim; stored values stay unchanged.
 */
package jes.tools;

import java.util.Properties;

import jes.utils.StringUtil;

public class TrimProperties extends Properties {
	private static final long serialVersionUID = 3721112155361069805L;

	public String getProperty(String key) {
		return StringUtil.trim(super.getProperty(key));
	}
	
	public String getProperty(String key, String defaultValue) {
		return StringUtil.trim(super.getProperty(key, defaultValue));
	}
}
