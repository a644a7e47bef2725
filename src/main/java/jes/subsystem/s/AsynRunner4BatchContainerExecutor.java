/*
 * Exposes AsynRunner's pools through static methods for callers outside Spring; the injected
 * runner is kept in a static field, so the getters work only after Spring has called the setter.
 */
package jes.subsystem.s;

import java.util.concurrent.ExecutorService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Static access to the executor services of AsynRunner.
 */
@Service
public class AsynRunner4BatchContainerExecutor {
	private static AsynRunner asynRunner;

	@Autowired
	public void setAsynRunner(AsynRunner asynRunner) {
		AsynRunner4BatchContainerExecutor.asynRunner = asynRunner;
	}

	public static ExecutorService getExecutorService() {
		return asynRunner.getExecuteService4CalcCore();
	}

	public static ExecutorService getExecutorService(String type) {
		return asynRunner.getExecuteServiceCore(type);
	}
}
