/*
 * Last pipeline stage; receives each item taken from the final work area.
 */
package jes.tools.workshop;

public interface IConsumer<T> extends IWorker<T> {
    void consume(T production);
}
