/*
 * Base for consumers: empty init and destory hooks, so subclasses only write consume.
 */
package jes.tools.workshop.helper;

import jes.tools.workshop.IConsumer;
import jes.tools.workshop.InnerContext;

public abstract class ConsumerTemplate<T> extends InnerContext<T> implements IConsumer<T> {
	@Override
	public void init(int index){}
	@Override
	public void destory(){}
}
