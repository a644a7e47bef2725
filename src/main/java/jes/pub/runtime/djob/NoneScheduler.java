/*
 * Returns a fixed far-future fire time and leaves the data date unchanged; getOffsetUnit is
 * inherited and throws.
 */
package jes.pub.runtime.djob;

/**
 * 何时也不会发生调度
 */
public class NoneScheduler extends Scheduler {
	public String getNextFireTime(String nowTime20) {
		return "2099-12-31 23:59:59";
	}

	public String getNextDataDate(String dataDate) {
		return dataDate;
	}
}
