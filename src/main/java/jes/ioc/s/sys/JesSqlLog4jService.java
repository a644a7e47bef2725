/*
 * Drains log events queued by JesJdbcAppender into the jes_sql_log4j table on one background
 * thread, started at bean init and interrupted at bean destruction. The thread waits on
 * JesJdbcAppender.take, skips events raised on itself, and inserts each remaining event over a
 * fresh connection; on SQLite nothing is written. start, stop and isEnable only set or read the
 * appender's enable flag, so the worker keeps running while disabled.
 */
package jes.ioc.s.sys;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import jes.pub.model.JesSqlLog4jModel;
import jes.pub.runtime.DBType;
import jes.pub.syslog.JesJdbcAppender;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ThreadWithHeart;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JesSqlLog4jService {

	private static final Logger logger = LoggerFactory.getLogger(JesSqlLog4jService.class);

	private static final String SQL_STATEMENT = "INSERT INTO jes_sql_log4j "
			+ "(LOG_ID,LOG_TIME, LOG_LEVEL, LOG_CLASS, LOG_THREAD_ID, LOG_USER, LOG_MSG,OPT_TIME) "
			+ "VALUES (?, ?, ?, ?, ?, ?, ?,?)";

	private Thread thread = null;

	@Autowired
	private DataSource dataSource;
	@PostConstruct
	public void init() {
		thread = new ThreadWithHeart("JesSqlLog4jService") {

			private void saveLogToDb(JesSqlLog4jModel jesSqlLog4jModel) {
				// sqlite 下不写入数据库日志
				if (JdbcSupportDAO.getDbType().equals(DBType.sqlite)) {
					return;
				}
				
				Connection connection = null;
				PreparedStatement preparedStatement = null;

				try {
					connection = dataSource.getConnection();
					preparedStatement = connection.prepareStatement(SQL_STATEMENT);

					LoggingEvent event = jesSqlLog4jModel.getLoggingEvent();
					// LOG_TIME stores the raw epoch milliseconds as text, while OPT_TIME holds the
					// same instant formatted for reading.
					String logTime = String.valueOf(event.getTimeStamp());
					String optTime = DateUtil.formatDateTime(new Date(event
							.getTimeStamp()), "yyyy-MM-dd HH:mm:ss");
					String logLevel = event.getLevel().toString();
					String logClass = event.getLogger().getName();
					String threadId = event.getThreadName();
					String userId = jesSqlLog4jModel.getLoginUserId();
					String logMsg = jesSqlLog4jModel.getMessage();

					// Parameter positions must match the column order in SQL_STATEMENT; LOG_ID
					// gets a new UUID for every row.
					preparedStatement.setString(1, StringUtil.getUUID());
					preparedStatement.setString(2, logTime);
					preparedStatement.setString(3, logLevel);
					preparedStatement.setString(4, logClass);
					preparedStatement.setString(5, threadId);
					preparedStatement.setString(6, userId);
					preparedStatement.setString(7, logMsg);
					preparedStatement.setString(8, optTime);
					try {
						preparedStatement.execute();
					} catch (SQLException ex) {
						logger.error("", ex);
					}
				} catch (SQLException ex) {
					logger.error("", ex);
				} finally {
					// Statement and connection are released on every path, including a failed
					// insert or a failed getConnection, so no event leaves a connection open.
					JdbcUtil.closeQuietly(preparedStatement);
					if (connection != null) {
						try {
							connection.close();
						} catch (SQLException ex) {
							logger.error("", ex);
						}
					}
				}
			}

			@Override
			public void runTask() {
				try {
					// The loop ends only when an InterruptedException escapes it, which destroy
					// provokes by interrupting the thread; the exception is swallowed and the
					// thread finishes.
					while (true) {
						JesSqlLog4jModel jesSqlLog4jModel = JesJdbcAppender.take();

						logger.debug("JesJdbcAppender queue size:{}", JesJdbcAppender.size());

						// A missing thread name becomes empty; the name match below keeps log
						// output produced on this worker from being written back through itself.
						String threadName = jesSqlLog4jModel.getLoggingEvent().getThreadName() == null ? ""
								: jesSqlLog4jModel.getLoggingEvent()
								.getThreadName();
						// 不记录本线程的日志
						if (!threadName.contains(Thread.currentThread().getName())) {
							saveLogToDb(jesSqlLog4jModel);
						}
						heartbeat();
					}
				} catch (InterruptedException e) {
				}
			}
		};

		thread.start();
	}
	
	public void start(){
		JesJdbcAppender.setEnable(true);
	}

	public void stop(){
		JesJdbcAppender.setEnable(false);
	}

	public boolean isEnable(){
		return JesJdbcAppender.isEnable();
	}

	/**
	 * Formats the appender's recorded start time, held as epoch milliseconds, as a date-time
	 * string.
	 */
	public String getLastStartTime() {
		return DateUtil.formatDateTime(new Date(JesJdbcAppender.getStartTimeOfStartMonitor()), "yyyy-MM-dd HH:mm:ss");
	}

	@PreDestroy
	public void destroy() {
		thread.interrupt();
	}
}
