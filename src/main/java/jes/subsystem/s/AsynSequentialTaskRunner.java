/*
 * Runs tasks per named channel, each channel backed by a one-thread pool so its tasks execute one
 * at a time in submission order while different channels run in parallel. Pools are created on
 * first use and kept in the map until shutdown.
 */
package jes.subsystem.s;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 按通道（channel）顺序异步执行任务。<br>
 * 每个通道使用一个单线程的FixedThreadPool，同一通道内的任务按提交顺序依次执行。<br>
 */
@Service
public class AsynSequentialTaskRunner {
	private static final Logger logger = Logger.getLogger(AsynSequentialTaskRunner.class);

	ConcurrentHashMap<String,ExecutorService> channels = new ConcurrentHashMap<String, ExecutorService>();

	public void run(Runnable runnable, String channel) {
		ExecutorService es = this.getInstance(channel);
		es.execute(runnable);
	}

	/**
	 * The table name is the channel, so statements on one table run in order; a
	 * DataAccessException is logged and swallowed.
	 */
	public void runSQL(final String sql, String tableName) {
		this.run(new Runnable() {
			@Override
			public void run() {
				try {
					JdbcSupportDAO.getJdbcTemplate().execute(sql);
				} catch (DataAccessException e) {
					logger.error("runSQL Exception:sql=" + sql, e);
				}
			}
		}, tableName);
	}

	/**
	 * Creates the channel's pool if it is absent, and counts only queued tasks, not the one
	 * running.
	 */
	public int getWaitTaskCount(String channel) {
		return ((ThreadPoolExecutor) getInstance(channel)).getQueue().size();
	}

	public int getWaitTaskCount() {
		int wtc = 0;
		for (ExecutorService es : channels.values()) {
			wtc += ((ThreadPoolExecutor) es).getQueue().size();
		}
		return wtc;
	}

	private ExecutorService getInstance(final String channel) {
		// The lock makes get-then-put atomic, so two first callers of a channel cannot create two
		// pools.
		synchronized (this) {
			ExecutorService es = channels.get(channel);
			if (es == null) {
				es = Executors.newFixedThreadPool(1,
						new ThreadFactory() {
					public Thread newThread(Runnable r) {
						return new Thread(r, "AsynSequentialTaskRunner-" + channel);
					}
				});
				channels.put(channel, es);
			}
			return es;
		}
	}

	@PreDestroy
	public void shutdown() {
		for (ExecutorService es : channels.values()) {
			es.shutdown();
		}
	}
}
