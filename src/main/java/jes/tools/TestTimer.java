/*
 * Measures wall-clock time between begin() and end(), logging the start and the elapsed seconds
 * and milliseconds, tagged with the name and thread; end() without begin() measures from zero.
 */
package jes.tools;

import org.apache.log4j.Logger;

public class TestTimer {

	private static final Logger logger = Logger.getLogger(TestTimer.class);

	/**
	 * Empty by default, so the no-argument constructor logs lines starting with .begin().
	 */
	private String name = "";

	private long begin;
	private long end;

	public long getBegin() {
		return begin;
	}

	public long getEnd() {
		return end;
	}

	public TestTimer(String name) {
		super();
		this.name = name;
	}

	public TestTimer() {
		super();
	}

	public void begin() {
		begin = System.currentTimeMillis();

		String msg = name + ".begin() - 计时开始：" + Thread.currentThread().getName() + "===" + begin;
		logger.info(msg);
	}

	public void end() {
		end = System.currentTimeMillis();

		String msg = name + ".end() - 耗时：" + Thread.currentThread().getName() + "===" + (end - begin) / 1000.0 + "秒=======" + (end - begin) + "毫秒";
		logger.info(msg);
		System.out.println(msg);
	}
}
