/*
 * Runs one stage of a Workshop pipeline on size threads that share one IWorker. Each thread calls
 * init with its index, then loops on the subclass's runWork until it returns null or the stop
 * flag, counting every other result; a single-call producer instead runs once and records the
 * count it reports. Each thread then calls destory, and the last thread of the stage to finish
 * notifies the Workshop, which passes stop flags downstream or records totals.
 */
package jes.tools.workshop;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public abstract class WorkerRunner {
    private static final Logger logger = Logger.getLogger(WorkerRunner.class);
    Workshop workshop = null;
    IWorker worker = null;
    WorkArea<Object> workArea = null;
    int size = 1;
    private final AtomicInteger runningThreadCount = new AtomicInteger(0);
    private final AtomicLong productionCount = new AtomicLong(0);

    public WorkerRunner(Workshop workshop, IWorker worker, WorkArea<Object> workArea, int size) {
        this.workArea = workArea;
        this.size = size;
        this.workshop = workshop;
        this.worker = worker;
    }

    public Thread[] start(ThreadGroup group, String name) {
        // Set to the full thread count before any thread starts, so the count reaches zero only
        // after all size threads have finished.
        runningThreadCount.set(size);
        Thread[] threads = new Thread[size];
        for (int i = 0; i < size; i++) {
            Runnable runnable = getRunnable(i);
            threads[i] = new Thread(group, runnable, getClass().getSimpleName() + "[" + i + "]-" + name);
            threads[i].start();
        }
        return threads;
    }

    public int getRunningThreadCount() {
        return runningThreadCount.intValue();
    }

    protected abstract Object runWork();

    private Runnable getRunnable(final int index) {
        return new Runnable() {
            @Override
            public void run() {
                RuntimeException innerException = null;
                try {
                    worker.init(index);
                    // A single-call producer gets exactly one runWork call, which returns its item
                    // count as a Long.
                    if (!(worker instanceof IProducer4SingleCall)) {
                        for (; ; ) {
                            Object p = runWork();
                            // A null or the stop flag ends this thread without being counted.
                            if (p == null) {
                                break;
                            } else if (p == Workshop.STOP_FALG) {
                                //shutdown
                                break;
                            } else {
                                productionCount.incrementAndGet();
                            }
                        }
                    } else {
                        long count = (Long) runWork();
                        productionCount.set(count);
                    }
                } catch (RuntimeException e) {
                    innerException = e;
                    logger.warn(e.getMessage(), e);
                }
                // destory runs even when the work failed; the first exception is kept and rethrown
                // only after onThreadfinish, so a failing thread still counts toward stage
                // completion.
                try {
                    worker.destory();
                } catch (RuntimeException e) {
                    if (innerException == null) {
                        innerException = e;
                    }
                    logger.warn(e.getMessage(), e);
                }
                onThreadfinish();
                if (innerException != null) {
                    throw innerException;
                }
            }
        };
    }

    /**
     * When the last thread of this runner finishes, the Workshop is notified so it can put stop
     * flags downstream or record totals.
     */
    protected void onThreadfinish() {
        runningThreadCount.decrementAndGet();
        if (runningThreadCount.intValue() == 0) {
            try {
                workshop.notifyByRunnerFinish(this);
            } catch (InterruptedException e) {
            }
        }
    }

    public WorkArea<Object> getWorkArea() {
        return workArea;
    }


    public Workshop getWorkshop() {
        return workshop;
    }

    public int getSize() {
        return size;
    }

    public long getProductionCount() {
        return productionCount.longValue();
    }

}
