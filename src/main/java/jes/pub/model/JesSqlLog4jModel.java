/*
 * All three fields are final and are set only in the constructor, so an entry cannot change after
 * it is created. The message is stored already formatted, apart from the event's own message.
 */
package jes.pub.model;

import org.apache.log4j.spi.LoggingEvent;

/**
 * 等待写入数据库的一条日志: log4j事件、当时的登录用户和格式化后的消息
 * (JesJdbcAppender 放入队列, JesSqlLog4jService 写库)
 */
public class JesSqlLog4jModel {
	private final LoggingEvent loggingEvent;
	private final String loginUserId;
	private final String message;

	public JesSqlLog4jModel(LoggingEvent loggingEvent, String loginUserId, String message) {
		this.loggingEvent = loggingEvent;
		this.loginUserId = loginUserId;
		this.message = message;
	}

	public LoggingEvent getLoggingEvent() {
		return loggingEvent;
	}

	public String getLoginUserId() {
		return loginUserId;
	}

	public String getMessage() {
		return message;
	}
}
