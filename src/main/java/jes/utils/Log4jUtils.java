package jes.utils;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * log4j 1.x 配置查看
 */
public class Log4jUtils {
	private Log4jUtils() {
	}

	/**
	 * 第一个 DailyRollingFileAppender 的日志文件(绝对路径), 先看 root logger 再看其它 logger;
	 * 没有时返回 ""
	 */
	public static String getFirstDailyRollingAppenderDir() {
		String file = findFile(LogManager.getRootLogger());
		Enumeration<?> loggers = LogManager.getCurrentLoggers();
		// The root logger is checked first. The search stops at the first logger that has a
		// matching appender.
		while (file == null && loggers.hasMoreElements()) {
			file = findFile((Logger) loggers.nextElement());
		}
		// A relative file is resolved against the process working directory.
		return file == null ? "" : new File(file).getAbsolutePath();
	}

	private static String findFile(Logger logger) {
		Enumeration<?> appenders = logger.getAllAppenders();
		while (appenders.hasMoreElements()) {
			Appender appender = (Appender) appenders.nextElement();
			// An appender with no file set is skipped.
			if (appender instanceof DailyRollingFileAppender && ((DailyRollingFileAppender) appender).getFile() != null) {
				return ((DailyRollingFileAppender) appender).getFile();
			}
		}
		return null;
	}
}
