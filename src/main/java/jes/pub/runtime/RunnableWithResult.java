/*
 * java.lang.Runnable that also exposes a result through getResult.
 */
package jes.pub.runtime;

/**
 * 支持线程操作，可以获得线程结果
 */
public interface RunnableWithResult<V> extends java.lang.Runnable {

	V getResult();

}
