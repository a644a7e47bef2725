/*
 * Per-thread lifecycle: init gets the thread index before work; destory runs afterwards, even
 * after failure.
 */
package jes.tools.workshop;

public interface IWorker<T> {
    void init(int workerIndex);
    void destory();
}
