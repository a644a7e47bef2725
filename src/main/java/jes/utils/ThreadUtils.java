/*
 * Sleeps without a checked exception; an interruption restores the thread's interrupt flag, then
 * becomes JesRuntimeException.
 */
package jes.utils;

import jes.exception.JesRuntimeException;

public class ThreadUtils {
	private ThreadUtils() {
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new JesRuntimeException(e);
		}
	}

}
