/*
 * Gives each thread its own lazily created HashMap, so one shared instance can hold per-thread
 * state without locking. Entries stay for the life of the thread unless they are removed.
 */
package jes.tools.workshop;

import java.util.HashMap;
import java.util.Map;

/**
 * 工位模板的基类: 同一个worker实例被多个线程共用, 每个线程有自己的上下文Map
 */
public abstract class InnerContext<T> {
	private final ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	/**
	 * @return 当前worker线程的上下文
	 */
	public Map<String, Object> getContext() {
		return context.get();
	}
}
