/*
 * Called repeatedly; returning null or Workshop.STOP_FALG ends that thread's production loop.
 */
package jes.tools.workshop;

public interface IProducer4IteratorCall<T> extends IProducer<T> {
    T product();
}
