/*
 * Eagerly creates one instance when the class initializes, so getInstance needs no locking and
 * never returns null.
 */
package jes.context;

/**
 * EventPlugin.jesEvent 的参数对象.
 * getInstance() 返回本类加载器内的唯一实例(JesClassLoader.main 用它验证类加载隔离).
 */
public class EventContext {
	private static final EventContext INSTANCE = new EventContext();

	public static EventContext getInstance() {
		return INSTANCE;
	}
}
