/*
 * SysLogger that forwards each message to OnlineLogService together with the thread id and user id
 * fixed at construction.
 */
package jes.pub.syslog;

import jes.subsystem.s.OnlineLogService;
import jes.utils.StringUtil;

public class OnlineSysLogger implements SysLogger {
	private String threadId;
	private String userId;
	private OnlineLogService onlineLogService;

	public OnlineSysLogger(String threadId, String userId,
			OnlineLogService onlineLogService) {
		this.threadId = threadId;
		this.userId = userId;
		this.onlineLogService = onlineLogService;
	}

	public void info(String msg) {
		onlineLogService.info(threadId, msg, userId);
	}

	public void warn(String msg) {
		onlineLogService.warn(threadId, msg, userId);
	}

	public void error(String msg, Exception e) {
		// Routing through error(String) puts the appended exception detail under the same length
		// cap.
		error(msg + StringUtil.getErrorDetailMessage(e));
	}
	
	public void error(String msg) {
		// 截断过长的错误信息
		if (2000 < msg.length()) {
			msg = msg.substring(0, 2000);
		}
		
		onlineLogService.error(threadId, msg, userId);
	}
}
