package jes.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 流操作工具(委托 commons-io IOUtils)
 */
public class IOUtil {
	private IOUtil() {
	}

	/**
	 * 复制输入流的全部内容到输出流(两个流都不关闭)
	 * 
	 * @return 复制的字节数
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		// copyLarge returns a long, so byte counts beyond 2 GB do not overflow.
		return IOUtils.copyLarge(in, out);
	}

	/**
	 * 关闭, 忽略 null 和关闭时的异常
	 */
	public static void closeQuietly(Closeable c) {
		// Any IOException thrown while closing is swallowed, so close errors are never reported.
		IOUtils.closeQuietly(c);
	}
}
