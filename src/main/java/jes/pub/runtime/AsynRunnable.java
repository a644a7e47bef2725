/*
 * Wraps a Runnable together with who started it, when, a description and an optional pool name,
 * and tracks it through three static registries as it goes from ready to running to finish. The
 * four- and five-argument constructors put the instance into readySet. run() moves it to
 * runningSet, runs the wrapped task, and then records it as a key in an LRU map built with a size
 * of 20. The static getters return copies, so callers can iterate a snapshot without touching the
 * shared collections, and reInit empties all three registries.
 */
package jes.pub.runtime;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jes.tools.ConcurrentLRUMap;

import org.apache.log4j.Logger;

/**
 * 增加了userId,startTime,和简单的描述等信息.
 * 跟踪了异步任务的状态State
 * 
 */
public class AsynRunnable implements java.lang.Runnable {
	private static final Logger logger = Logger.getLogger(AsynRunnable.class);

	public enum State {
		ready, running, finish,
	};

	// 启动用户
	private String userId = null;
	// 启动时间
	private String startTime = null;

	private String desc = null;
	protected java.lang.Runnable runnable = null;

	private State state = State.ready;
	private String poolName;

	/**
	 * 准备的、跑完的、正在跑的
	 */
	private static Set<AsynRunnable> readySet = Collections.synchronizedSet(new HashSet<AsynRunnable>());
	/**
	 * Set membership is by object identity, because AsynRunnable does not override equals or
	 * hashCode.
	 */
	private static Set<AsynRunnable> runningSet = Collections.synchronizedSet(new HashSet<AsynRunnable>());
	/**
	 * Only the keys matter here; each finished task is stored with an empty-string placeholder
	 * value.
	 */
	private static ConcurrentLRUMap<AsynRunnable,Object> finishSet20 = new ConcurrentLRUMap<>(20);

	/**
	 * Builds a new HashSet, so later changes to the shared registries do not show up in what
	 * callers hold.
	 */
	private static Set<AsynRunnable> wrrap(Set<AsynRunnable> set){
		HashSet<AsynRunnable> hashSet = new HashSet<AsynRunnable>();
		hashSet.addAll(set);
		return hashSet;
	}
	public static Set<AsynRunnable> getReadySet() {
		return wrrap(readySet);
	}

	public static Set<AsynRunnable> getRunningSet() {
		return wrrap(runningSet);
	}

	public static Set<AsynRunnable> getFinishSet() {
		return wrrap(finishSet20.getKeySet());
	}
	public State getState() {
		return state;
	}

	public static void reInit() {
		readySet.clear();
		runningSet.clear();
		finishSet20.clear();
	}

	/**
	 * Unlike the other two constructors, this one does not add the instance to readySet, so it
	 * first appears in a registry when run() starts.
	 */
	public AsynRunnable(java.lang.Runnable runnable, String userId, String startTime) {
		this.runnable = runnable;
		this.userId = userId;
		this.startTime = startTime;
	}

	public AsynRunnable(java.lang.Runnable runnable, String userId, String startTime, String desc) {
		this.runnable = runnable;
		this.userId = userId;
		this.startTime = startTime;
		this.desc = desc;

		readySet.add(this);
	}

	public AsynRunnable(java.lang.Runnable runnable, String userId, String startTime, String desc, String poolName) {
		this.runnable = runnable;
		this.userId = userId;
		this.startTime = startTime;
		this.desc = desc;
		this.poolName = poolName;

		readySet.add(this);
	}

	@Override
	public void run() {
		// The order is to leave ready, then enter running; the finally block makes sure a throwing
		// task still leaves runningSet and is recorded as finished.
		readySet.remove(this);

		state = State.running;
		runningSet.add(this);
		try {
			this.runnable.run();
		} catch (Throwable e) {
			logger.warn("非预期的异常:" + this, e);
		} finally {
			runningSet.remove(this);

			state = State.finish;
			finishSet20.put(this, "");
		}
	}

	@Override
	public String toString() {
		return "AsynRunnable [" + getClass().getName() + "] [userId=" + userId + ", startTime=" + startTime + ", desc=" + desc + ", runnable=" + runnable + ", state=" + state + ", poolName=" + poolName + "]";
	}

	public String getUserId() {
		return userId;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getRunnaleClassName() {
		return runnable.getClass().getName();
	}

	public String getDesc() {
		return desc;
	}

	public String getPoolName() {
		return poolName;
	}
}
