/*
 * Runs the last pipeline stage: each runWork call takes one item from the work area and hands it
 * to the consumer.
 */
package jes.tools.workshop;

import org.apache.log4j.Logger;

public class ConsumerRunner extends WorkerRunner {
    private static final Logger logger = Logger.getLogger(ConsumerRunner.class);
    private IConsumer<Object> consumer = null;

    public ConsumerRunner(Workshop workshop, IConsumer<Object> consumer, WorkArea<Object> workArea, int size) {
        super(workshop, consumer, workArea, size);
        this.consumer = consumer;
    }

    public IConsumer<Object> getConsumer() {
        return consumer;
    }


    @Override
    protected Object runWork() {
        Object p = null;
        try {
            // An interrupted wait leaves p null, which ends this thread's loop as the stop flag
            // does; other items are returned so they are counted.
            p = workArea.get();
        } catch (InterruptedException e) {
        }
        if (p == null) {
            //do nothing;
        } else if (p == Workshop.STOP_FALG) {
            //shutdown
        } else {
            consumer.consume(p);
        }
        return p;
    }
}
