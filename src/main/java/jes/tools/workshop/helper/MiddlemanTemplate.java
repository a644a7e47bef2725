/*
 * Base for middlemen: no-op init and destory hooks, with process left abstract to map a T1 to a
 * T2.
 */
package jes.tools.workshop.helper;

import jes.tools.workshop.IMiddleman;
import jes.tools.workshop.InnerContext;

public abstract class MiddlemanTemplate<T1,T2> extends InnerContext implements IMiddleman<T1, T2> {
	@Override
	public void init(int index){}
	@Override
	public void destory(){}
	@Override
	public abstract T2 process(T1 middle);
}
