/*
 * Stand-in written for this project: no mvel2 release ships org.mvel2.MvelContextManager
 * (checked 2.0.19 to 2.5.2.Final), yet RequestInitFilter imports it. It is a small per-thread
 * holder of the current MVEL context with only the member the project calls. It is not part
 * of MVEL and MVEL itself never reads it.
 */
package org.mvel2;

public final class MvelContextManager {
	private static final ThreadLocal<Object> CONTEXT = new ThreadLocal<Object>();

	private MvelContextManager() {
	}

	/**
	 * Sets the current thread's context; null clears it (RequestInitFilter does so before and
	 * after each request, so a pooled thread never keeps an earlier request's context).
	 */
	public static void setContext(Object context) {
		if (context == null) {
			CONTEXT.remove();
		} else {
			CONTEXT.set(context);
		}
	}
}
