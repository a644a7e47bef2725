package jes.utils.third;

/**
 * 十六进制文本、字节数组与二进制位串之间的转换。
 */
public abstract class ByteStringUtil {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * ASCII 十六进制字符(大小写均可)转为字节，每两个字符得到一个字节。
	 * 
	 * @param hexText
	 *            十六进制字符的 ASCII 字节，长度必须为偶数
	 */
	public static byte[] hex2byte(byte[] hexText) {
		if (hexText == null) {
			return null;
		}
		// An odd length would leave half a byte, so it is rejected rather than padded.
		if (hexText.length % 2 != 0) {
			throw new IllegalArgumentException("十六进制字符串长度必须为偶数:" + hexText.length);
		}
		byte[] result = new byte[hexText.length / 2];
		for (int i = 0; i < result.length; i++) {
			int high = hexValue(hexText[2 * i]);
			int low = hexValue(hexText[2 * i + 1]);
			// E.g. "7F" gives 127, and "ff" gives (byte) -1.
			result[i] = (byte) ((high << 4) | low);
		}
		return result;
	}

	/**
	 * 字节转为大写十六进制文本，每个字节两个字符。
	 */
	public static String byte2hex(byte[] data) {
		if (data == null) {
			return null;
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// data[i] is signed, so the mask drops the sign-extended bits; (byte) -1 gives "FF".
			out[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = HEX_DIGITS[data[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * 非空且只含十六进制字符(0-9, a-f, A-F)时为真。
	 */
	public static boolean isHexString(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			// Character.digit also accepts other Unicode digits and fullwidth A-F, so true here is
			// not limited to ASCII.
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 十六进制文本转为 "0"/"1" 位串，每个十六进制字符固定得到 4 位，例如 "A5" 得到 "10100101"。
	 * 
	 * @param hex
	 *            十六进制文本
	 * @param separated
	 *            为真时每 4 位之间用一个空格分隔
	 * @param stripLeadingZeros
	 *            为真时去掉最前面的 0(全为 0 时保留一个 "0")
	 */
	public static String toBinary(String hex, boolean separated, boolean stripLeadingZeros) {
		if (hex == null) {
			return null;
		}
		StringBuilder bits = new StringBuilder(hex.length() * 5);
		for (int i = 0; i < hex.length(); i++) {
			int v = Character.digit(hex.charAt(i), 16);
			if (v < 0) {
				throw new IllegalArgumentException("不是十六进制字符:" + hex.charAt(i));
			}
			// A space goes before every 4-bit group except the first, e.g. "A5" gives "1010 0101".
			if (separated && bits.length() > 0) {
				bits.append(' ');
			}
			for (int b = 3; b >= 0; b--) {
				bits.append(((v >> b) & 1) == 1 ? '1' : '0');
			}
		}
		if (!stripLeadingZeros) {
			return bits.toString();
		}
		int start = 0;
		// Stops one character short of the end, so an all-zero input keeps a final "0". Spaces
		// among the leading zeros are skipped too, so separated "0F" gives "1111".
		while (start < bits.length() - 1 && (bits.charAt(start) == '0' || bits.charAt(start) == ' ')) {
			start++;
		}
		return bits.substring(start);
	}

	/**
	 * "0"/"1" 位串转为大写十六进制文本，每 4 位一个字符；长度不是 4 的倍数时在左边补 0。
	 * 例如 "0101" 得到 "5"，"110" 得到 "6"。空白字符被忽略。
	 */
	public static String toHex(String bits) {
		if (bits == null) {
			return null;
		}
		StringBuilder clean = new StringBuilder(bits.length());
		for (int i = 0; i < bits.length(); i++) {
			char c = bits.charAt(i);
			if (c == '0' || c == '1') {
				clean.append(c);
			} else if (!Character.isWhitespace(c)) {
				throw new IllegalArgumentException("不是二进制字符:" + c);
			}
		}
		// Padding on the left keeps the value: "110" becomes "0110", which is 6.
		while (clean.length() % 4 != 0) {
			clean.insert(0, '0');
		}
		StringBuilder hex = new StringBuilder(clean.length() / 4);
		for (int i = 0; i < clean.length(); i += 4) {
			// Each 4-bit group parses to 0-15, always a valid index into HEX_DIGITS.
			hex.append(HEX_DIGITS[Integer.parseInt(clean.substring(i, i + 4), 2)]);
		}
		return hex.toString();
	}

	private static int hexValue(byte b) {
		int v = Character.digit((char) b, 16);
		if (v < 0) {
			throw new IllegalArgumentException("不是十六进制字符:" + (char) b);
		}
		return v;
	}
}
