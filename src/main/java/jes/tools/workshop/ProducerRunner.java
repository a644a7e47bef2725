package jes.tools.workshop;

import org.apache.log4j.Logger;

/**
 * Drives a producer in one of two modes: one item per call, or a single call that fills the area.
 */
class ProducerRunner extends WorkerRunner {
    private static final Logger logger = Logger.getLogger(ProducerRunner.class);
    private IProducer<Object> producer = null;

    public ProducerRunner(Workshop workshop, IProducer<Object> Producer, WorkArea<Object> workArea, int size) {
        super(workshop, Producer, workArea, size);
        producer = Producer;
    }

    public IProducer<Object> getProducer() {
        return producer;
    }


    @Override
    protected Object runWork() {
        if (producer instanceof IProducer4IteratorCall) {
            // Null or the stop flag returned here is not queued; it only ends this thread.
            Object p = ((IProducer4IteratorCall) producer).product();
            if (p == null) {
                //do nothing;
            } else if (p == Workshop.STOP_FALG) {
                //shutdown
            } else {
                try {
                    workArea.put(p);
                } catch (InterruptedException e) {
                }
            }
            return p;
        } else {
            // Single-call mode: the producer fills the work area itself and reports its count. The
            // stop flags are put once all producer threads end.
            return ((IProducer4SingleCall) producer).productAll(workArea);
        }

    }
}
