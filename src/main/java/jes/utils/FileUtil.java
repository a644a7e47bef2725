/*
 * Builds the platform's working and temporary directory paths and wraps a few commons-io file
 * operations. Directory paths come from makeDir, which tries to create the directory and returns
 * the path with a trailing separator; getJesUserDir strips that separator again. Temporary file
 * names are built from URL-encoded parts, so each name stays a single path segment.
 */
package jes.utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 文件工具(委托 commons-io FileUtils), 以及平台的工作目录和临时目录
 */
public class FileUtil {

	/**
	 * 平台临时目录(java.io.tmpdir 下的 jes 目录), 以分隔符结尾, 类加载时创建
	 */
	public static final String TEMP_PATH_NAME = makeDir(System.getProperty("java.io.tmpdir") + File.separator + "jes");

	private FileUtil() {
	}

	/**
	 * 平台工作目录(用户目录下的 jes 目录, 日志与上传备份在其下), 不以分隔符结尾
	 */
	public static String getJesUserDir() {
		String dir = makeDir(System.getProperty("user.home") + File.separator + "jes");
		// makeDir always adds the separator, so dropping the last character gives the bare path;
		// for example, a path ending in jes/ becomes one ending in jes.
		return dir.substring(0, dir.length() - 1);
	}

	/**
	 * 存储文件在临时目录中的文件名(相对 TEMP_PATH_NAME), 子系统和文件键做 URL 编码, 不会含路径分隔符
	 * 
	 * @param unique
	 *            为 true 时附加时间戳, 得到一个新的文件名
	 */
	public static String getJesTempFileName(String ssId, String fileKey, boolean unique) {
		try {
			// String.valueOf turns null into the text "null" instead of failing. Encoding turns
			// '/' and '@' into %2F and %40, so the '@' separators cannot be confused with the
			// encoded parts.
			String name = "jesfile_" + URLEncoder.encode(String.valueOf(ssId), "UTF-8") + "@"
					+ URLEncoder.encode(String.valueOf(fileKey), "UTF-8");
			return unique ? name + "@" + DateUtil.getFullTimeStamp() : name;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 目录下的文件名(不含子目录); 目录不存在时返回空列表
	 */
	public static List<String> listFiles(String dir) {
		List<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read, and that
		// case yields the empty list.
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	/**
	 * 复制文件到目录中(保留文件名)
	 */
	public static void copyToDir(String file, String dir) throws IOException {
		FileUtils.copyFileToDirectory(new File(file), new File(dir));
	}

	/**
	 * 创建目录(含上级目录), 失败时抛出异常
	 */
	public static void forceMkdir(File dir) throws IOException {
		FileUtils.forceMkdir(dir);
	}

	/**
	 * 删除目录中的全部内容(保留目录本身)
	 */
	public static void cleanDirectory(File dir) throws IOException {
		FileUtils.cleanDirectory(dir);
	}

	/**
	 * 删除文件或目录, 忽略错误
	 */
	public static void deleteQuietly(File f) {
		FileUtils.deleteQuietly(f);
	}

	/**
	 * 删除文件或目录, 失败时抛出异常
	 */
	public static void forceDelete(File f) throws IOException {
		FileUtils.forceDelete(f);
	}

	/**
	 * 把字节写入文件(覆盖), 需要时创建上级目录
	 */
	public static void writeByteArrayToFile(File f, byte[] data) throws IOException {
		FileUtils.writeByteArrayToFile(f, data);
	}

	/**
	 * 创建目录(失败只忽略, 使用时再报错), 返回以分隔符结尾的路径
	 */
	private static String makeDir(String path) {
		new File(path).mkdirs();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
