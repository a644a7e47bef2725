/*
 * Bounded FIFO between stages, sized by the constructor; get blocks while empty and put blocks
 * while full.
 */
package jes.tools.workshop;

import java.util.concurrent.LinkedBlockingQueue;

public class WorkArea<T> {
    private LinkedBlockingQueue<T> line = null;

    public WorkArea(int size) {
        line = new LinkedBlockingQueue<T>(size);
    }

    public T get() throws InterruptedException {
        return line.take();
    }

    public void put(T production) throws InterruptedException {
        line.put(production);
    }

}
