/*
 * First-stage worker; ProducerRunner drives its iterator-call and single-call subtypes.
 */
package jes.tools.workshop;

public interface IProducer<T> extends IWorker<T> {


}
