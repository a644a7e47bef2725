/*
 * Abstract task whose deferTime is fixed at construction, with run() left to subclasses.
 */
package jes.pub.runtime;

public abstract class DeferTask {
	private long deferTime = 0;

	public long getDeferTime() {
		return deferTime;
	}

	public DeferTask(long deferTime) {
		super();
		this.deferTime = deferTime;
	}

	public abstract void run();
}
