/*
 * Converts between whole streams and byte arrays. inputStreamTOByte holds the entire stream in
 * memory, so the size it can read is limited by the available heap.
 */
package jes.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * 字节数组与输入流的转换
 */
public class InputStreamUtil {
	private InputStreamUtil() {
	}

	/**
	 * 读取整个输入流(不关闭流)
	 */
	public static byte[] inputStreamTOByte(InputStream in) throws IOException {
		return IOUtils.toByteArray(in);
	}

	/**
	 * 字节数组转为输入流
	 */
	public static InputStream byteTOInputStream(byte[] data) {
		return new ByteArrayInputStream(data);
	}
}
