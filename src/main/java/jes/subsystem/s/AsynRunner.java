/*
 * Runs background work on three fixed-size thread pools, labelled Calc, Web and Owl, and on a
 * queue of DeferTasks that waits until each task's time is reached. init sizes the pools from
 * JesConfig, replaces any earlier pools and starts the loop that drains the defer queue. Each run
 * method calls init on first use, then wraps the Runnable in an AsynRunnable that carries the
 * caller's user id, the submit time, the task name and the pool label.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import jes.pub.runtime.AsynRunnable;
import jes.pub.runtime.DeferTask;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.tools.LoopRunner;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 异步操作执行类。<br>
 * 放入后台异步执行的操作将交由这个类来调度各自的执行。<br>
 * 对于没有显式指定使用那种类型池的，
 * 会首先由Web池来执行，如果是耗时的运算型操作，应使用runCalc来指定由calc池来执行，避免由于耗时操作，致使Web池全被占满，
 * 导致其它紧急Web请求无法被响应。<br>
 */
@Service
public class AsynRunner {
	private static final Logger logger = Logger.getLogger(AsynRunner.class);

	private ExecutorService executeService4Calc = null;
	private ExecutorService executeService4Asyn = null;
	private ExecutorService executeService4Owl = null;

	private LoopRunner runner4defer = null;

	/**
	 * Unbounded queue that runDefer fills and the defer loop in init drains; a task that is not
	 * yet due is put back at the tail.
	 */
	private LinkedBlockingQueue<DeferTask> q4defer = new LinkedBlockingQueue<DeferTask>();

	@Autowired
	SystemConfigDAO systemConfigDAO;

	/**
	 * 给线程池中线程命名，方便诊断
	 */
	static class AsynRunnerThreadFactory implements ThreadFactory {
		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);
		final String namePrefix;

		AsynRunnerThreadFactory(String name) {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
			namePrefix = "AsynRunner-" + name + "-thread-";
		}

		/**
		 * Names look like AsynRunner-Calc-thread-1, numbered from 1 per factory, and threads are
		 * forced to non-daemon and normal priority, whatever the creating thread had.
		 */
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix
					+ threadNumber.getAndIncrement(), 0);
			if (t.isDaemon())
				t.setDaemon(false);
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}

	/**
	 * shutdown stops new submissions but lets tasks already queued on the old pool finish, so
	 * reconfiguring does not drop work; a failed shutdown is only logged and the new pool is still
	 * returned.
	 */
	private synchronized ExecutorService reInitPool(final ExecutorService oldPool, int size, String name) {
		if (oldPool != null) {
			try {
				oldPool.shutdown();
			} catch (Exception e) {
				logger.error("init() - e="+e, e);
			}
		}
		return Executors.newFixedThreadPool(size,
				new AsynRunnerThreadFactory(name));
	}

	/**
	 * 重新初始化（变更全局配置后，应执行这个方法，以使配置其作用）。
	 */
	public synchronized void init() {
		// Defaults scale with CPU count, and a configured size outside 1..processors×25 (Calc),
		// ×20 (Web) or ×10 (Owl) falls back to the default; e.g. with 8 processors a Calc setting
		// of 300 exceeds 200 and becomes 32.
		int processors = Runtime.getRuntime().availableProcessors();

		int calcPoolSize = (int) JesConfig.getConfigValue(
				"JES_CALC_RUNNER_POOL_SIZE", processors * 4);
		int asynPoolSize = (int) JesConfig.getConfigValue(
				"JES_ASYN_RUNNER_POOL_SIZE", processors * 2);
		int owlPoolSize = (int) JesConfig.getConfigValue(
				"JES_OWL_RUNNER_POOL_SIZE", processors);

		// 配置的池大小超出范围时，使用默认值
		this.executeService4Calc = this.reInitPool(executeService4Calc,
				calcPoolSize > 0 && calcPoolSize <= processors * 25 ? calcPoolSize
						: processors * 4, "Calc");
		this.executeService4Asyn = this.reInitPool(executeService4Asyn,
				asynPoolSize > 0 && asynPoolSize <= processors * 20 ? asynPoolSize
						: processors * 2, "Web");
		this.executeService4Owl = this.reInitPool(executeService4Owl,
				owlPoolSize > 0 && owlPoolSize <= processors * 10 ? owlPoolSize
						: processors, "Owl");

		// Each tick waits up to one second and handles at most one task: a due task runs on the
		// loop's own thread with exceptions logged, and an early one is re-queued, so tasks never
		// run before their defer time but may run later when many wait.
		this.runner4defer = new LoopRunner("AsynRunner-defer");
		runner4defer.schedule(new TimerTask() {
			@Override
			public void run() {
				DeferTask t = null;
				try {
					t = q4defer.poll(1, TimeUnit.SECONDS);
				} catch (InterruptedException e1) {
					return;
				}
				if (t == null) {
					return;
				}
				if (t.getDeferTime() <= System.currentTimeMillis()) {
					try {
						t.run();
					} catch (Exception e) {
						logger.warn("Defer Task failure." + t, e);
					}
				} else {
					try {
						q4defer.put(t);
					} catch (InterruptedException e) {
					}
				}
			}
		}, 1000, 1000);

		AsynRunnable.reInit();
	}

	/**
	 * 延迟（指定到某个时间点）执行（异步执行）的任务。
	 */
	public void runDefer(DeferTask deferTask) {
		try {
			// An interrupt is logged and rethrown as JesDebugException, and the task is then not
			// queued.
			q4defer.put(deferTask);
		} catch (InterruptedException e) {
			logger.warn("", e);
			throw new JesDebugException(e);
		}
	}

	/**
	 * 异步执行非紧急的、可能会出现耗时较多的实体框架内部工作。
	 * 
	 * @param command
	 * @param taskname
	 *          当前任务关键字，方便事后入工监督参考的。
	 */
	public void runCalc(Runnable command, String taskname) {
		// The lock makes concurrent first calls run init only once; execute itself happens outside
		// the lock.
		synchronized (this) {
			if (executeService4Calc == null) {
				this.init();
			}
		}
		// User id and time are taken here on the caller's thread; the one-argument overload passes
		// a null task name.
		executeService4Calc.execute(new AsynRunnable(command, LoginManager.getUserId(), DateUtil.getNowTime(), taskname, "calc"));
	}

	public void runCalc(Runnable command) {
		runCalc(command, null);
	}

	/**
	 * 异步执行紧急的、快速工作的程序。
	 */
	public void run(Runnable command, String taskname) {
		synchronized (this) {
			if (executeService4Asyn == null) {
				this.init();
			}
		}
		executeService4Asyn.execute(new AsynRunnable(command, LoginManager.getUserId(), DateUtil.getNowTime(), taskname, "web"));
	}

	public void run(Runnable command) {
		run(command, null);
	}

	/**
	 * 运行枭(Owl)任务。
	 */
	public void runOwl(Runnable command, String taskname) {
		synchronized (this) {
			if (executeService4Owl == null) {
				this.init();
			}
		}
		executeService4Owl.execute(new AsynRunnable(command, LoginManager.getUserId(), DateUtil.getNowTime(), taskname, "owl"));
	}
	
	public void runOwl(Runnable command) {
		runOwl(command, null);
	}

	/**
	 * These getters do not initialise the pools, so init or a run method must have been called
	 * first.
	 */
	public Map<String, Object> getExecuteService4Owl() {
		return getExecuteService((ThreadPoolExecutor) executeService4Owl);
	}

	public Map<String, Object> getExecuteService4Asyn() {
		return getExecuteService((ThreadPoolExecutor) executeService4Asyn);
	}

	public Map<String, Object> getExecuteService4Calc() {
		return getExecuteService((ThreadPoolExecutor) executeService4Calc);
	}

	public ExecutorService getExecuteService4CalcCore() {
		return executeService4Calc;
	}

	public ExecutorService getExecuteServiceCore(String type) {
		// Any other type, null included, selects the Web pool.
		if ("calc".equals(type)) {
			return executeService4Calc;
		} else if ("owl".equals(type)) {
			return executeService4Owl;
		} else {
			return executeService4Asyn;
		}
	}

	private Map<String, Object> getExecuteService(
			ThreadPoolExecutor executeService) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("activeTask", executeService.getActiveCount());
		map.put("completedTask", executeService.getCompletedTaskCount());
		map.put("waitTaskCount", executeService.getQueue().size());
		map.put("waitTaskIterator", executeService.getQueue().iterator());
		map.put("largestPoolSize", executeService.getLargestPoolSize());
		map.put("maximumPoolSize", executeService.getMaximumPoolSize());
		map.put("poolSize", executeService.getPoolSize());
		map.put("corePoolSize", executeService.getCorePoolSize());
		return map;
	}

	@PreDestroy
	private void destroy() {
		// Each shutdown is tried separately with errors ignored, and nulled fields let a later run
		// call rebuild the pools through init.
		try {
			executeService4Calc.shutdown();
		} catch (Exception e) {
		}
		executeService4Calc = null;

		try {
			executeService4Asyn.shutdown();
		} catch (Exception e) {
		}
		executeService4Asyn = null;

		try {
			executeService4Owl.shutdown();
		} catch (Exception e) {
		}
		executeService4Owl = null;

		try {
			runner4defer.cancel();
		} catch (Exception e) {
		}
		runner4defer = null;
	}
}
