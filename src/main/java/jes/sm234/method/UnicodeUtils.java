package jes.sm234.method;

/**
 * Unicode 转义工具。
 */
public abstract class UnicodeUtils {

	/**
	 * 每个字符(含 ASCII)都转成 \\uXXXX 形式，例如 "A中" 得到 "\\u0041\\u4e2d"；null 返回 null。
	 */
	public static String string2Unicode(String s) {
		if (s == null) {
			return null;
		}
		// Each char becomes exactly six characters, so this capacity avoids any regrowth.
		StringBuilder out = new StringBuilder(s.length() * 6);
		for (int i = 0; i < s.length(); i++) {
			// charAt yields UTF-16 units, so a character outside the BMP gives two escapes, one
			// for each surrogate. The hex digits are lower case.
			String hex = Integer.toHexString(s.charAt(i));
			out.append("\\u");
			// Pads to four digits. For example, 'A' is hex 41 and is written as 0041.
			for (int p = hex.length(); p < 4; p++) {
				out.append('0');
			}
			out.append(hex);
		}
		return out.toString();
	}
}
