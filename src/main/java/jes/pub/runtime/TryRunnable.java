/*
 * java.lang.Runnable whose final run calls tryRun and logs any Throwable, Errors included, instead
 * of letting it propagate.
 */
package jes.pub.runtime;

import org.apache.log4j.Logger;

/**
 * 捕获并记录运行中所有异常的Runnable
 */
public abstract class TryRunnable implements java.lang.Runnable {

    private static final Logger logger = Logger.getLogger(TryRunnable.class);

    @Override
    public final void run() {
        try {
            tryRun();
        } catch (Throwable e) {
            logger.error("run() - 异步调用发生错误 - e=" + e, e);
        }
    }

    protected abstract void tryRun();
}
