/*
 * Sets the headers that make a browser save the response as a named file.
 */
package jes.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

/**
 * 文件下载响应头
 */
public class DownloadUtil {
	private DownloadUtil() {
	}

	/**
	 * 设置二进制内容类型和附件下载头, 文件名按 UTF-8 做 URL 编码(空格为 %20)
	 */
	public static void makeResponseHeader(HttpServletResponse response, String fileName) {
		String encoded;
		try {
			// URLEncoder uses form encoding, which writes '+' for a space, so each '+' is changed
			// to %20 for the header. UTF-8 is always supported, so the catch is not expected to
			// run.
			encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		response.setContentType("application/octet-stream");
		response.addHeader("Content-Disposition", "attachment;filename=" + encoded);
	}
}
