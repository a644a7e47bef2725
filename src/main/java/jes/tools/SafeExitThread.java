package jes.tools;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可安全停止的线程。
 * 
 * 在终止线程时，不使用stop()，而是使用终止标志。
 * @see java.lang.Thread
 * @see java.lang.ThreadGroup
 * @see java.lang.Runnable
 */
public abstract class SafeExitThread extends Thread {
	/**
	 * 线程退出标志。
	 */
	private final AtomicBoolean exitFlag = new AtomicBoolean(false);
	
	/**
	 * 终止线程的运行。
	 */
	public void exit() {
		// AtomicBoolean lets the running thread see the flag without locking. Subclasses must poll
		// getExitFlag, and this class never resets the flag.
		exitFlag.set(true);
	}
	
	/**
	 * 获取终止标志，由继承类使用。
	 * @return 终止标志
	 */
	protected boolean getExitFlag() {
		return exitFlag.get();
	}
	
	
	
}
