/*
 * Runs a list of Callables at the same time on an ExecutorService and gathers their results. Each
 * task is wrapped in a CallableAsynRunnable, so it also passes through the AsynRunnable
 * registries. The tasks are submitted through an ExecutorCompletionService, and then taskSize
 * results are taken in the order they complete.
 */
package jes.pub.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;

import jes.subsystem.s.AsynRunner4BatchContainerExecutor;

import org.apache.log4j.Logger;

public class BatchContainerExecutor {
	private static final Logger logger = Logger.getLogger(BatchContainerExecutor.class);
	ExecutorService executorService = null;

	@Deprecated
	public BatchContainerExecutor() {
		executorService = AsynRunner4BatchContainerExecutor.getExecutorService();
	}

	public BatchContainerExecutor(ExecutorService executorService) {
		this.executorService = executorService;
	}

	/**
	 * Results come in finish order, not input order. A failed task or an interrupted wait is
	 * logged and adds no entry, so with 3 tasks where the second fails, the list holds 2 results.
	 */
	public List<Object> execute(List<Callable<Object>> taskList) {
		int taskSize = taskList.size();
		List<Object> results = new ArrayList<>(taskSize);

		ExecutorCompletionService<Object> concurrentExecutor = new ExecutorCompletionService<>(executorService);
		for (int i = 0; i < taskSize; i++)
			concurrentExecutor.submit(new CallableAsynRunnable(taskList.get(i)));

		for (int i = 0; i < taskSize; i++) {//不用判断isDone
			try {
				// take() blocks until some task completes, so this loop waits for every submitted
				// task.
				results.add(concurrentExecutor.take().get());
			} catch (InterruptedException e) {
				logger.error("", e);
			} catch (ExecutionException e) {
				logger.error("", e);
			}
		}
		return results;
	}
}
