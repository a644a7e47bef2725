/*
 * Runs a task on a new thread and repeats it after each failure until it completes or the retry
 * limit is passed. The thread is started before run returns it, so the caller can join or
 * interrupt it.
 */
package jes.tools;

import org.apache.log4j.Logger;

/**
 *
 * 按指定的次数和间隔异步执行或重试
 */
public class AsyncRetryRunner {
    private static final Logger logger = Logger
            .getLogger(AsyncRetryRunner.class);

    /**
     *
     * @param r Runnable
     * @param retryTimes 失败后，最大重试次数
     * @param delay 延迟时间（秒）
     * @return 执行任务的线程
     */
    public Thread run(final Runnable r, final int retryTimes,
                      final int delay) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int times = 0;
                while (true) {
                    try {
                        r.run();
                        break;
                    } catch (Throwable t) {
                        times++;
                        try {
                            logger.info("run(Runnable)" + r.getClass().getName()
                                    + "\n" + r + "失败 --- " + delay
                                    + "秒后重试", t);
                            // With retryTimes 2 the task runs at most three times: failures one
                            // and two wait and retry, and the third exceeds the limit and stops. A
                            // retryTimes of zero or less never stops retrying.
                            if (retryTimes > 0 && times > retryTimes) {
                                logger.error(
                                        "run(Runnable)" + r.getClass().getName()
                                                + "\n" + r + "失败累计["
                                                + times + "次],不再重试.", t);
                                break;
                            }
                            // delay is given in seconds and converted to milliseconds here; an
                            // interrupt during this wait is swallowed and the loop goes on.
                            Thread.sleep(1000 * delay);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        t.start();
        return t;
    }
}
