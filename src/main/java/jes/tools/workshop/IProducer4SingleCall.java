/*
 * Called once per thread; it fills the area itself and returns its item count.
 */
package jes.tools.workshop;

public interface IProducer4SingleCall<T>  extends IProducer<T>{
    long productAll(WorkArea<T> workArea);
}
