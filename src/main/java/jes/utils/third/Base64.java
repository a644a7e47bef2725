package jes.utils.third;

/**
 * Base64 编码(标准字母表，带 "=" 补位，不换行)。
 */
public abstract class Base64 {

	/**
	 * data 的 Base64 文本；null 返回 null。
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// The basic JDK encoder adds no line breaks. Every 3 input bytes give 4 characters.
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
