/*
 * Turns backslash-u escapes back into characters, scanning left to right and copying everything
 * else unchanged.
 */
package jes.utils;

/**
 * 中文文本处理
 */
public class ChineseUtil {
	private ChineseUtil() {
	}

	/**
	 * 还原 .properties 值中的 \\uXXXX 转义; 其它字符(包括不完整的转义)原样保留
	 */
	public static String decodeProperties(String value) {
		if (value == null || value.indexOf("\\u") < 0) {
			return value;
		}
		StringBuilder sb = new StringBuilder(value.length());
		int i = 0;
		while (i < value.length()) {
			char c = value.charAt(i);
			// A character is decoded only when 'u' and four hex digits follow the backslash. A
			// short or non-hex tail is copied character by character, so an escape cut off at the
			// end of the string stays as plain text.
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == 'u' && isHex(value, i + 2)) {
				sb.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start) {
		// Keeps the substring call in decodeProperties inside the string: if fewer than four
		// characters are left, there is no escape.
		if (start + 4 > s.length()) {
			return false;
		}
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
