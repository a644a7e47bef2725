/*
 * Single-method callback that takes one already-converted value of type T.
 */
package jes.subsystem;

/**
 * 使用用户定义的方法类型， T是前置处理后转换的对象。
 */
public interface PluginCaller<T> {
	
	public void call(T t);
}
