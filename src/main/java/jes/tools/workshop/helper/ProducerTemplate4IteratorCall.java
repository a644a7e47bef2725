/*
 * Base for producers whose product method is called repeatedly: the hooks do nothing, and
 * getStopFlag returns Workshop.STOP_FALG.
 */
package jes.tools.workshop.helper;

import jes.tools.workshop.IProducer4IteratorCall;
import jes.tools.workshop.InnerContext;
import jes.tools.workshop.Workshop;

public abstract class ProducerTemplate4IteratorCall<T> extends InnerContext<T> implements IProducer4IteratorCall<T> {
	@Override
	public void init(int index){}
	@Override
	public void destory(){}

	public Object getStopFlag(){
		return Workshop.STOP_FALG;
	}
}
