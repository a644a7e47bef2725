/*
 * Wraps an HTTP request so the body bytes are copied into a buffer as they are read, for later
 * retrieval through toByteArray. getInputStream hands out a single CachingInputStream, and
 * getReader is built on top of it, so every read path passes its bytes to cache. cache applies the
 * multipart rule and the size cap. The buffer holds only what the application has actually
 * consumed, so calling toByteArray before any read returns an empty array.
 */
package jes.subsystem.web;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 缓存请求体的Request包装: 请求体被读取的同时保存一份, 供 RequestDebugInterceptor 事后记录日志.
 * 
 * 只缓存真正经 getInputStream/getReader 读过的字节; 由容器解析为参数的表单不会出现在这里.
 * multipart(文件上传)不缓存, 其余请求最多缓存 MAX_CACHED_BYTES 字节, 超出部分照常读取但不保存.
 */
public class RequestCachingRequestWrapper extends HttpServletRequestWrapper {
	private static final int MAX_CACHED_BYTES = 1024 * 1024;

	private final ByteArrayOutputStream cachedContent;
	private final boolean caching;
	private ServletInputStream inputStream;
	private BufferedReader reader;

	public RequestCachingRequestWrapper(HttpServletRequest request) {
		super(request);
		String contentType = request.getContentType();
		// A null content type counts as cacheable; only types starting with multipart/, in any
		// letter case, turn caching off.
		this.caching = contentType == null || !contentType.toLowerCase(Locale.ENGLISH).startsWith("multipart/");
		int length = request.getContentLength();
		// The buffer starts at the declared length when that length is positive and below the cap,
		// otherwise at 1024 bytes; for example, Content-Length 500 gives 500, and an unknown
		// length (-1) gives 1024.
		this.cachedContent = new ByteArrayOutputStream(length > 0 && length < MAX_CACHED_BYTES ? length : 1024);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// The stream is created once, so repeated calls, including the one inside getReader, share
		// one stream and one cache.
		if (inputStream == null) {
			inputStream = new CachingInputStream(super.getInputStream());
		}
		return inputStream;
	}

	@Override
	public BufferedReader getReader() throws IOException {
		if (reader == null) {
			String encoding = getCharacterEncoding();
			// Falls back to ISO-8859-1 when the request declares no character encoding.
			reader = new BufferedReader(new InputStreamReader(getInputStream(), encoding != null ? encoding : "ISO-8859-1"));
		}
		return reader;
	}

	/**
	 * @return 目前已读取(并缓存)的请求体字节
	 */
	public byte[] toByteArray() {
		synchronized (cachedContent) {
			return cachedContent.toByteArray();
		}
	}

	private void cache(byte[] b, int off, int len) {
		if (!caching || len <= 0) {
			return;
		}
		synchronized (cachedContent) {
			// Only the part that still fits under MAX_CACHED_BYTES is kept: with 1,048,000 bytes
			// cached and a 1,000-byte read, room is 576, and the other 424 bytes are read but
			// dropped.
			int room = MAX_CACHED_BYTES - cachedContent.size();
			if (room > 0) {
				cachedContent.write(b, off, Math.min(room, len));
			}
		}
	}

	private class CachingInputStream extends ServletInputStream {
		private final ServletInputStream is;

		CachingInputStream(ServletInputStream is) {
			this.is = is;
		}

		@Override
		public int read() throws IOException {
			int ch = is.read();
			if (ch != -1) {
				cache(new byte[] { (byte) ch }, 0, 1);
			}
			return ch;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int count = is.read(b, off, len);
			if (count > 0) {
				cache(b, off, count);
			}
			return count;
		}

		@Override
		public int readLine(byte[] b, int off, int len) throws IOException {
			int count = is.readLine(b, off, len);
			if (count > 0) {
				cache(b, off, count);
			}
			return count;
		}

		@Override
		public boolean isFinished() {
			return is.isFinished();
		}

		@Override
		public boolean isReady() {
			return is.isReady();
		}

		@Override
		public void setReadListener(ReadListener readListener) {
			is.setReadListener(readListener);
		}

		@Override
		public void close() throws IOException {
			is.close();
		}
	}
}
