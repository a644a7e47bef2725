package jes.utils;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Runs a command on the calling thread and turns any throwable into a logged, wrapped
 * RuntimeException.
 */
public class SyncRunner {

	private static final Logger logger = LogManager.getLogger(SyncRunner.class.getName());

	public void run(Runnable command) {
		try {
			command.run();
		} catch (Throwable e) {
			logger.error("", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * desc becomes the log message.
	 */
	public void run(Runnable command, String desc) {
		try {
			command.run();
		} catch (Throwable e) {
			logger.error(desc, e);
			throw new RuntimeException(e);
		}
	}
}
