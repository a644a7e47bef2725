package jes.pub.runtime;

import java.util.concurrent.Callable;

import jes.utils.DateUtil;

/**
 * Lets a Callable be tracked like an AsynRunnable; the user and start time come from the thread
 * that builds it.
 */
public class CallableAsynRunnable<V> extends AsynRunnable implements Callable<V> {

	public CallableAsynRunnable(final Callable<V> callable) {
		super(new RunnableWithResult<V>() {
			V result = null;
			RuntimeException error = null;

			@Override
			public void run() {
				try {
					// A checked exception is wrapped here and then swallowed by AsynRunnable.run,
					// so it is also kept here and raised again by getResult.
					result = callable.call();
				} catch (Exception e) {
					error = new RuntimeException(e);
					throw error;
				}
			}

			@Override
			public V getResult() {
				if (error != null) {
					throw error;
				}
				return result;
			}
		}, LoginManager.getUserId(), DateUtil.getNowTime(), callable.getClass().getName());
	}

	@Override
	public V call() throws Exception {
		// Runs in the calling thread and passes through the ready, running and finish registries.
		this.run();
		return ((RunnableWithResult<V>) this.runnable).getResult();
	}
}
