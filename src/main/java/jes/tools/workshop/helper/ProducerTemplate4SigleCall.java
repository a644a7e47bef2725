package jes.tools.workshop.helper;

import jes.tools.workshop.IProducer4SingleCall;
import jes.tools.workshop.InnerContext;
import jes.tools.workshop.WorkArea;

/**
 * Base for producers called once that push items themselves through put.
 */
public abstract class ProducerTemplate4SigleCall<T> extends InnerContext<T> implements IProducer4SingleCall<T> {
	@Override
	public void init(int index){}
	@Override
	public void destory(){}

	/**
	 * An interrupt while waiting for room drops the item o and restores the thread's interrupt status.
	 */
	public void put(WorkArea<T> workArea, T o) {
		try {
			workArea.put(o);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
