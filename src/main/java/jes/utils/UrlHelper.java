package jes.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * URL 工具。
 */
public abstract class UrlHelper {

	private static final Logger logger = Logger.getLogger(UrlHelper.class);

	/**
	 * Milliseconds. A host that does not accept the connection within 10 s makes getResponseCode
	 * throw, which is logged and gives null.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 60000;

	/**
	 * url 是否为绝对的 http(s) 地址(以 http:// 或 https:// 开头，不区分大小写)。
	 */
	public static boolean isHttpCallUrl(String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim().toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://");
	}

	/**
	 * GET 请求 url，返回响应正文(按响应头的字符集解码，没有时按 UTF-8)。
	 * 连接失败或状态码不是 2xx 时记录日志并返回 null。
	 */
	public static String getUrlContent(String url) {
		HttpURLConnection conn = null;
		try {
			URLConnection c = new URL(url).openConnection();
			// file: and jar: URLs open connections that are not HTTP. Those are refused here
			// instead of read.
			if (!(c instanceof HttpURLConnection)) {
				logger.warn("不是http地址:" + url);
				return null;
			}
			conn = (HttpURLConnection) c;
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			int status = conn.getResponseCode();
			// Any status outside 200-299 gives null, including redirects the connection did not
			// follow.
			if (status < 200 || status >= 300) {
				logger.warn("请求失败[" + status + "]:" + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				// Decoded only after the whole body is read, so a multi-byte character split
				// across two 4096-byte reads stays intact.
				return new String(out.toByteArray(), charsetOf(conn.getContentType()));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			logger.warn("请求失败:" + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Takes the charset parameter of a Content-Type header, e.g. "text/html; charset=\"GBK\""
	 * gives GBK. A missing, malformed or unsupported name falls back to UTF-8.
	 */
	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					String name = part.substring("charset=".length()).replace("\"", "").trim();
					try {
						return Charset.forName(name);
					} catch (IllegalArgumentException e) {
						logger.debug("未知字符集:" + name);
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
