/*
 * Log4j appender that, while monitoring is on, turns each event into a JesSqlLog4jModel on a queue
 * that a consumer drains with take. Events from loggers whose names end with DIRECT_APPEND_TO_DB
 * bypass the switch. setEnable(true) clears the recorded thread/user pairs and opens a two-minute
 * window, after which the next appended event switches monitoring off. All state is static, so
 * every instance shares one queue, flag and thread set.
 */
package jes.pub.syslog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jes.pub.model.JesSqlLog4jModel;
import jes.pub.runtime.LoginManager;
import jes.tools.TwoValues;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 用于监控动态日志sql数据的输出的append类.
 */
public class JesJdbcAppender extends AppenderSkeleton implements Appender {
	/**
	 * 监控线程ID/用户名称
	 * <li>add:{@link #append(org.apache.log4j.spi.LoggingEvent)}方法拦截
	 * <br>
	 * <li>clear:{@link #setEnable(boolean)}开启监控时
	 */
	private static Set<TwoValues<String,String>> threadNames = new HashSet<TwoValues<String,String>>();
	
	public static Set<TwoValues<String, String>> getThreadNames() {
		return Collections.unmodifiableSet(threadNames);
	}

	/**
	 * 动态日志队列.当动态日志允许采集到数据库时该队列才允许进行添加<br>
	 * <li>add:{@link #append(org.apache.log4j.spi.LoggingEvent)}方法拦截<br>
	 * <li>take:{@link #take()}消费数据
	 */
	private static BlockingQueue<JesSqlLog4jModel> sqlLogQueue = new LinkedBlockingQueue<JesSqlLog4jModel>();

	private boolean locationInfo = false;

	/**
	 * 答应监控日志的时长(单位:毫秒).本值强行设定不允许监控最长不得超过{@value}毫秒
	 */
	private static final int MAX_INTERVALS_OF_MONITOR = 2*60*1000;
	/**
	 * 是否允许打印监控日志.
	 */
	private static volatile boolean enable4Monitor = false;
	/**
	 * 开始监控的时间(毫秒).
	 */
	private static volatile long startTimeOfStartMonitor = -1;
	public static long getStartTimeOfStartMonitor() {
		return startTimeOfStartMonitor;
	}
	public void setLocationInfo(boolean flag) {
		locationInfo = flag;
	}
	public boolean getLocationInfo() {
		return locationInfo;
	}
	/**
	 * 被用于内部Appender直接添加数据, 不受enable4Monitor的限制
	 */
	public static final String DIRECT_APPEND_TO_DB = "_direct_append_to_db";
	public void append(LoggingEvent event) {
		if (!isEnable() && !event.getLoggerName().endsWith(DIRECT_APPEND_TO_DB)) {
			return;
		}
		// 线程上下文相关信息
		event.getNDC();
		final String threadName = event.getThreadName();
		threadNames.add(new TwoValues<String,String>(threadName, LoginManager.getUserId()));
		
		// Like the NDC call above, these getters fix MDC, location and message data into the event
		// on the logging thread, before a consumer reads it from the queue.
		event.getMDCCopy();

		if (getLocationInfo()) {
			event.getLocationInformation();
		}

		event.getRenderedMessage();
		event.getThrowableStrRep();
		String message = getLogStatement(event);
		
		sqlLogQueue.offer(new JesSqlLog4jModel(event, LoginManager.getUserId(), message));
		// MAX_INTERVALS_OF_MONITOR is 120000 ms. If no window was ever opened, the start time is
		// -1 and this check is always true, but setEnable(false) then only clears the flag again.
		if (System.currentTimeMillis()-startTimeOfStartMonitor>MAX_INTERVALS_OF_MONITOR) {
			setEnable(false);
		}
	}

	protected String getLogStatement(LoggingEvent event) {
		Layout layout = getLayout();
		String message = layout.format(event);
		StringBuilder logMsg = new StringBuilder(message);
		// Layouts that ignore throwables leave the stack out, so its lines are appended in
		// bracketed list form, for example [line1, line2].
		if (layout.ignoresThrowable()) {
			String[] throwableStack = event.getThrowableStrRep();
			if (throwableStack != null) {
				logMsg.append(Arrays.toString(throwableStack));
			}
		}
		return logMsg.toString();
	}

	public void close() {
		// The queue is static, so closing any one instance discards entries queued by all of them.
		sqlLogQueue.clear();
	}

	public boolean requiresLayout() {
		return true;
	}

	public void finalize() {
		close();
	}

	public static boolean isEnable() {
		return enable4Monitor;
	}
	public static void setEnable(boolean enable) {
		enable4Monitor = enable;
		if (enable) {
			threadNames.clear(); //清空
			startTimeOfStartMonitor = System.currentTimeMillis();
		}
	}

	public static JesSqlLog4jModel take() throws InterruptedException {
		return sqlLogQueue.take();
	}

	public static int size() {
		return sqlLogQueue.size();
	}
}
