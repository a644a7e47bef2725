/*
 * Runs scheduled tasks repeatedly, each on its own named thread, and records a shared heartbeat
 * time per thread. Each schedule call creates one loop thread: it sleeps the initial delay, then
 * runs the task and sleeps the period, again and again until cancel sets a flag and interrupts it.
 * Heartbeats go into a static map shared by every runner, which callers can read but not change.
 */
package jes.tools;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.DateUtil;

public class LoopRunner {
    private static final int MAX_SIZE = 1000;

    class LoopThread {
        /**
         * Volatile so that a cancel from another thread is seen by the loop without locking.
         */
        private volatile boolean cancelled = false;
        private TimerTask task = null;
        private final String threadName;
        private final long delay;
        private final long period;

        public final String myName;
        private Thread innerThread = null;

        LoopThread(final TimerTask task, final String threadName, long delay,
                   final long period) {
            this.threadName = threadName;
            this.task = task;
            this.delay = delay;
            this.period = period;

            // Used both as the thread name and as the heartbeat key, so two loops with the same
            // runner name and the same task text share one entry.
            myName = this.threadName + "(" + task.toString() + ")";
        }

        void start() {
            innerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt during the initial delay ends the loop before the task ever
                        // runs.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        return;
                    }

                    while (true) {
                        // The flag is checked both before and after the task, so a cancel that
                        // arrives while the task runs stops the loop before the next sleep.
                        if (cancelled) {
                            return;
                        }
                        // An exception thrown by the task is not caught here, so it ends this loop
                        // thread.
                        task.run();
                        if (cancelled) {
                            return;
                        }
                        try {
                            Thread.sleep(period);
                            // Recorded after each full period, so a stale time means the loop is
                            // stuck in the task or has stopped.
                            heartbeat(myName);
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                }
            }, myName);
            innerThread.start();

            // 保持心跳
            heartbeat(myName);
        }

        void cancel() {
            cancelled = true;

            if (task != null) {
                // TimerTask.cancel does not stop this loop; the flag and the interrupt do.
                task.cancel();
            }

            try {
                if (innerThread != null)
                    innerThread.interrupt();
            } catch (Exception e) {
                /* */
            }
        }
    }

    private List<LoopThread> currentRunners = new LinkedList<LoopRunner.LoopThread>();
    private String threadName;

    public LoopRunner(String threadName) {
        this.threadName = threadName;
    }

    public synchronized void cancel() {
        for (LoopThread t : currentRunners) {
            // The heartbeat entry is removed first, so a cancelled loop no longer shows up in the
            // map.
            heartbeatMap.remove(t.myName);
            t.cancel();
        }
    }

    /**
     * 在独立线程中周期执行任务
     * 
     * @param task
     * @param delay
     *        延时 （毫秒）
     * @param period
     *        执行间隔（毫秒）
     */
    public synchronized void schedule(TimerTask task, long delay, long period) {

        LoopThread loopThread = new LoopThread(task, threadName, delay, period);

        currentRunners.add(loopThread);
        loopThread.start();
    }

    /**
     * Static, so heartbeats of every LoopRunner instance share one map.
     */
    private static final Map<String, String> heartbeatMap = new ConcurrentHashMap<String, String>();

    private static void heartbeat(String name) {
        heartbeatMap.put(name, DateUtil.getNowTime());

        // Once more than 1000 names are stored, the whole map is cleared instead of dropping old
        // entries, so live loops reappear only at their next heartbeat.
        if (heartbeatMap.size() > MAX_SIZE) {
            heartbeatMap.clear();
        }
    }

    public static Map<String, String> getHeartbeatMap() {
        // Read-only view of the live map, so later heartbeats still show through it.
        return Collections.unmodifiableMap(heartbeatMap);
    }
}
