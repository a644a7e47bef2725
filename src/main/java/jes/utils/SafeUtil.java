/*
 * Static helpers that strip ISO control characters from text and evaluate MVEL expressions against
 * a variable map that MapUtil.mapAnything builds from the params. The three evaluators run the
 * same evaluation and differ only in what a failure does.
 */
package jes.utils;

import java.util.Map;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;

import org.apache.log4j.Logger;
import org.mvel2.MVEL;

public class SafeUtil {

	private static final Logger logger = Logger.getLogger(SafeUtil.class);

	public SafeUtil() {
	}

	/**
	 * Walks by code point so surrogate pairs stay together, and drops each ISO control character;
	 * for example "a\tb\n" becomes "ab". Null returns null and empty returns empty.
	 */
	public static String clearIosControlChar(String source) {
		if (source == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < source.length();) {
			int c = source.codePointAt(i);
			if (!Character.isISOControl(c)) {
				out.appendCodePoint(c);
			}
			i += Character.charCount(c);
		}
		return out.toString();
	}

	/**
	 * Catches every throwable, logs its root cause and then the full throwable with the params
	 * joined by commas, and rethrows it unchanged.
	 */
	public static Object execute(String expression, Object... params) throws Throwable {
		Map<String, Object> ps = MapUtil.mapAnything(params);
		Object r = null;
		try {
			r = MVEL.eval(expression, ps);
		} catch (java.lang.Throwable e) {
			logger.error("execute(String, Object) - expression=" + expression, ExceptionUtils.getRootThrowable(e));
			logger.error("execute(String, Object) - expression=" + (expression) + StringUtil.arrayToCommaDelimitedString(params), e);
			throw e;
		}
		return r;
	}


	public static Object executeOrignal(String expression, Object... params) {
		Map<String, Object> ps = MapUtil.mapAnything(params);
		Object r = null;
		try {
			r = MVEL.eval(expression, ps);
		} catch (RuntimeException e) {
			logger.error("execute(String, Object) - expression=" + expression, ExceptionUtils.getRootThrowable(e));
			logger.error("execute(String, Object) - expression=" + (expression) + StringUtil.arrayToCommaDelimitedString(params), e);
			throw e;
		}
		return r;
	}

	public static Object executeQuietly(String expression, Object... params) {
		Map<String, Object> ps = MapUtil.mapAnything(params);
		Object r = null;
		try {
			r = MVEL.eval(expression, ps);
		} catch (java.lang.Throwable e) {
			logger.error("execute(String, Object) - expression=" + expression, e);
			logger.error("execute(String, Object) - expression=" + (expression) + StringUtil.arrayToCommaDelimitedString(params), e);
			// In dev and test the failure surfaces as JesDebugException; elsewhere it is only
			// logged and null is returned.
			if (JesConfig.isDevEnv() || JesConfig.isTestEnv()) {
				throw new JesDebugException(e);
			}
		}
		return r;
	}

	public static void main(String[] args) {
		System.out.println("A" + clearIosControlChar("") + "B");
	}

}
