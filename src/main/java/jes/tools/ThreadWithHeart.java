/*
 * Base thread whose final run brackets the subclass's runTask with heartbeats and then calls
 * endTask. Each heartbeat stores the time in this instance and, keyed by thread name, in a map
 * shared by all instances, so threads with the same name overwrite one entry. Callers read that
 * map through getHeartbeatMap but cannot change it.
 */
package jes.tools;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.utils.DateUtil;

/**
 * 发出心跳的线程。
 * 注意：心跳不是一个强制依存，不保证一定发出，但发出心跳是一个好的编程习惯。
 */
public abstract class ThreadWithHeart extends Thread {
	
	/**
	 * 用于保存与线程心跳相关的信息
	 */
	private static final Map<String, String> heartbeatMap = new ConcurrentHashMap<String, String>();
	
	/**
	 * 获取保存心跳的Map
	 * @return 心跳信息（用于观察程序运行状态）
	 */
	public static Map<String, String> getHeartbeatMap()
	{
		// The view is backed by the live map, so it reflects later heartbeats.
		return Collections.unmodifiableMap(heartbeatMap);
	}
	
	/**
	 * 任务运行
	 * 继承此类时，把需要运行处理的任务写放在runTask()中
	 * 继承此类时，禁止重写run()。如果确实需要，可以建立一个继承类对本类扩展，再由需要重写的继承类再继承这个继承类
	 */
	public final void run()
	{
		heartbeat();
		runTask();
		// Records when runTask returned, even if it sent no beat itself.
		heartbeat();
		// Not reached if runTask throws, so runTask then stays true.
		endTask();
	}
	
	/**
	 * 业务处理方法，由继承类实现
	 */
	abstract public void runTask();
	
	public ThreadWithHeart(ThreadGroup group, Runnable target, String name,
			long stackSize) {
		super(group, target, name, stackSize);
	}

	public ThreadWithHeart(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	public ThreadWithHeart(ThreadGroup group, Runnable target) {
		super(group, target);
	}

	public ThreadWithHeart(ThreadGroup group, String name) {
		super(group, name);
	}

	public ThreadWithHeart() {
		super();
	}

	public ThreadWithHeart(String name) {
		super(name);
	}
	
	/**
	 * Set at construction, so getHeartbeat has a value before the thread starts.
	 */
	private long heartbeat = System.currentTimeMillis();
	
	private boolean runTask = true;

	
	/**
	 * 获取心跳时间。
	 * @return 心跳时间，自1970年1月1日0时0分0秒至今的毫秒数
	 */
	public long getHeartbeat() {
		return heartbeat;
	}
	
	/**
	 * 获取心跳时间字符串
	 * @return 返回日期时间字符串（yyyy-MM-dd HH:mm:ss）。
	 */
	public String getHeartbeat4view() {
		return DateUtil.formatDateTime(new Date(heartbeat), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 发出心跳。 <br>
	 * 建议：在大循环的循环支任务中每次循环启始处、或循环中运行时间较长的地方。
	 */
	protected void heartbeat() {
		heartbeat = System.currentTimeMillis();
		// 按线程名记录当前时间。
		heartbeatMap.put(getName(), DateUtil.getNowTime());
	}

	/**
	 * 终止当前线程，一般重写该方法时调用
	 */
	public void endTask()
	{
		runTask = false;
	}

	/**
	 *标记是否进行业务处理
	 */
	public boolean getRunTask()
	{
		return runTask ;
	}
}
