/*
 * Wires a producer, any number of middlemen and a consumer into a chain of threaded stages joined
 * by WorkArea queues. Workers are added in order through the add methods or constructors; start
 * then builds one runner per worker, starts its threads and blocks until every consumer thread has
 * ended. Shutdown travels down the chain: when all threads of a stage finish, notifyByRunnerFinish
 * puts STOP_FALG items into that stage's output area so the next stage's threads stop in turn.
 * Producer and consumer totals are recorded as those stages finish.
 */
package jes.tools.workshop;

import java.util.Iterator;
import java.util.LinkedList;

public class Workshop {
    /**
     * Sentinel compared by identity; a thread that takes it from a work area stops, and it is not
     * counted as production.
     */
    public final static Object STOP_FALG = new Object();
    private LinkedList<IWorker> allWorkers = new LinkedList<IWorker>();
    private LinkedList<WorkArea> allWorkArea = new LinkedList<WorkArea>();
    private boolean runFlag = false;
    /**
     * Build step: 0 empty, 1 after the producer, 2 after at least one middleman, 9 once the
     * consumer closes the chain; the add methods check it so workers go in producer, middlemen,
     * consumer order.
     */
    private int biuldState = 0;


    private int producerSize = 1;
    private int middlemanSize = 1;
    private int consumerSize = 1;

    private long productionCountOfProducer = 0;
    private long productionCountOfConsumer = 0;

    public Workshop() {
    }

    public Workshop(IProducer productor, IConsumer consumer) {
        addStartProductor(productor).addEndIConsumer(consumer);
    }

    public Workshop(IProducer productor, IMiddleman middleman, IConsumer consumer) {
        addStartProductor(productor).addMiddleman(middleman).addEndIConsumer(consumer);
    }

    public Workshop addStartProductor(IProducer productor) {
        if (biuldState != 0) {
            throw new IllegalStateException("已经包含成员，不能加入开始节点,biuldState:" + biuldState);
        }
        allWorkers.add(productor);
        biuldState = 1;
        return this;
    }

    public Workshop addMiddleman(IMiddleman middlenman) {
        if (biuldState != 1 && biuldState != 2) {
            throw new IllegalStateException("此时不能加入中间处理节点,biuldState:" + biuldState);
        }
        allWorkers.add(middlenman);
        biuldState = 2;
        return this;
    }

    public Workshop addEndIConsumer(IConsumer consumer) {
        if (biuldState != 1 && biuldState != 2) {
            throw new IllegalStateException("此时不能加入结束消费功能节点,biuldState:" + biuldState);
        }
        allWorkers.add(consumer);
        biuldState = 9;
        return this;
    }

    public void start() {
        // Integer.MAX_VALUE capacity leaves the queues practically unbounded, so put does not
        // block; one thread per stage.
        start(Integer.MAX_VALUE, 1, 1, 1);
    }

    public void start(int bufferSize) {
        start(bufferSize, 1, 1, 1);
    }

    /**
     * Blocks the caller until the consumer stage ends. bufferSize is the capacity of every work
     * area made here; the three sizes are thread counts per stage, with middlemanSize used for
     * each middleman stage.
     */
    public void start(int bufferSize, int producterSize, int middlemanSize, int consumerSize) {
        this.runFlag = true;
        this.producerSize = producterSize;
        this.middlemanSize = middlemanSize;
        this.consumerSize = consumerSize;
        Thread[] lastConsumerRunnerThread = null;
        ThreadGroup group = new ThreadGroup(toString());
        WorkArea<Object> from = newWorkArea(bufferSize);
        WorkArea<Object> to = null;
        IWorker pre = null;
        Iterator<IWorker> i = allWorkers.iterator();
        while (i.hasNext()) {
            IWorker w = i.next();
            // The first worker is the producer, a worker with a successor is a middleman feeding a
            // fresh area, and the last is the consumer. Example: producer, m1, m2, consumer gives
            // areas producer-to-m1, m1-to-m2 and m2-to-consumer.
            if (pre == null) {
                new ProducerRunner(this, (IProducer) w, from, producterSize).start(group, w.toString());
            } else if (i.hasNext()) {
                to = newWorkArea(bufferSize);
                new MiddlemanRunner(this, (IMiddleman) w, from, to, middlemanSize).start(group, w.toString());
                from = to;
            } else {
                // With no middlemen, to stays null and the consumer reads the producer's area;
                // otherwise to and from both name the last middleman's output.
                lastConsumerRunnerThread = new ConsumerRunner(this, (IConsumer) w, to == null ? from : to, consumerSize).start(group, w.toString());
            }
            pre = w;
        }
        try {
            // Joining every consumer thread means the consumer total is recorded before start
            // returns, since the last consumer thread notifies before its run ends.
            for (int consumerIndex = 0; consumerIndex < consumerSize; consumerIndex++) {
                lastConsumerRunnerThread[consumerIndex].join();
            }
        } catch (InterruptedException e) {
        }
        System.out.println(allWorkArea);
        runFlag = false;
    }

    private WorkArea<Object> newWorkArea(int bufferSzie) {
        return new WorkArea<Object>(bufferSzie);
    }

    public boolean isRunning() {
        return runFlag;
    }

    public long getProductionCountOfProducer() {
        return this.productionCountOfProducer;
    }

    public long getProductionCountOfConsumer() {
        return this.productionCountOfConsumer;
    }

    private void notifyByProductorRunnerFinish(ProducerRunner runner) throws InterruptedException {
        // One stop flag per thread of the larger downstream stage, so every next-stage thread gets
        // its own. Example: 2 middlemen and 3 consumers put 3 flags.
        // Records the producer total once all producer threads are done.
        this.productionCountOfProducer = runner.getProductionCount();
        for (int i = 0; i < Math.max(this.consumerSize, this.middlemanSize); i++) {
            runner.getWorkArea().put(STOP_FALG);
        }
    }

    private void notifyByConsumerRunnerFinish(ConsumerRunner runner) {
        this.productionCountOfConsumer = runner.getProductionCount();
    }

    private void notifyByMiddlemanRunnerFinish(MiddlemanRunner runner) throws InterruptedException {
        // Same flag count as for the producer stage, put into this stage's output area so the
        // following stage stops.
        for (int i = 0; i < Math.max(this.consumerSize, this.middlemanSize); i++) {
            runner.getWorkAreaTo().put(STOP_FALG);
        }
    }

    /**
     * Called by the last thread of a runner to finish; dispatches on the runner's type.
     */
    public void notifyByRunnerFinish(WorkerRunner wr) throws InterruptedException {
        if (wr instanceof ProducerRunner) {
            notifyByProductorRunnerFinish((ProducerRunner) wr);
        } else if (wr instanceof ConsumerRunner) {
            notifyByConsumerRunnerFinish((ConsumerRunner) wr);
        } else if (wr instanceof MiddlemanRunner) {
            notifyByMiddlemanRunnerFinish((MiddlemanRunner) wr);
        }
    }


}
