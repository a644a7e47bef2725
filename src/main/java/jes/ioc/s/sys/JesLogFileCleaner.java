/*
 * Deletes old daily log files that sit beside the file of the first daily rolling log4j appender.
 * run splits that appender's path into a directory and the active file name, lists the directory
 * through FilesNameFilter and deletes each accepted regular file. The task configuration string is
 * the day offset handed to DateUtil.getOffsetDay, and files whose embedded yyyy-MM-dd date is not
 * after that cutoff are removed.
 */
package jes.ioc.s.sys;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.utils.DateUtil;
import jes.utils.Log4jUtils;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class JesLogFileCleaner extends jes.pub.runtime.Runnable {
	private static final Logger logger = Logger
			.getLogger(JesLogFileCleaner.class);

	public JesLogFileCleaner() {
	}

	@Override
	public void run(String taskConfig) {
		String dir = Log4jUtils.getFirstDailyRollingAppenderDir();
		// The value is a full file path; with no separator, end is -1, fileName becomes the whole
		// string and nothing is deleted.
		int end = dir.lastIndexOf(File.separatorChar);
		String fileName = dir.substring(end + 1, dir.length());
		if (end != -1) {
			File file = new File(dir.substring(0, end));
			@SuppressWarnings("resource")
			FilesNameFilter filesNameFiler = new FilesNameFilter(taskConfig,
					fileName);
			String[] files = file.list(filesNameFiler);
			if (null != files) {
				for (int i = 0; i < files.length; i++) {
					deleteFile(file.getAbsolutePath() + File.separator
							+ files[i]);
				}
			}
		}
	}

	private static void deleteFile(String sPath) {
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			if (logger.isInfoEnabled()) {
				logger.info("deleteFile(String) - try delete  - sPath=" + sPath);
			}
			file.delete();
		}
	}

	protected static class FilesNameFilter implements FilenameFilter {
		private String taskConfig;
		private String fileName;

		public FilesNameFilter(String taskConfig, String fileName) {
			this.taskConfig = taskConfig;
			this.fileName = fileName;
		}

		private static Pattern datePattern = Pattern
				.compile("(\\d{4}-\\d{2}-\\d{2})");

		public boolean accept(File dir, String name) {
			if (logger.isDebugEnabled()) {
				logger.debug("accept(File, String) - test for delete - dir="
						+ dir + ", name=" + name);
			}

			// The active log file and any name shorter than 10 characters, too short to hold a
			// yyyy-MM-dd date, are always kept.
			if (fileName.equals(name) || name.length() < 10) {
				return false;
			}

			// The first yyyy-MM-dd match is compared with the cutoff as a string, which follows
			// calendar order for zero-padded dates, and an equal date also counts as old; a
			// non-numeric taskConfig makes parseInt throw NumberFormatException.
			String theDate = DateUtil.getOffsetDay(Integer.parseInt(taskConfig));

			Matcher m = datePattern.matcher(name);
			if (m.find()) {
				String fileDate = m.group();
				if (theDate.compareTo(fileDate) >= 0) {
					return true;
				}
			}

			return false;
		}
	}
}
