/*
 * Tests jes_online_log written through OnlineLogService directly and through OnlineSysLogger. The
 * current user's language, set with as(), picks Chinese or English level tags and completion text.
 * infos() collects one thread's texts sorted, so assertions do not depend on row order.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfoKey;
import jes.pub.entity.OnlineLog;
import jes.pub.syslog.OnlineSysLogger;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 在线日志(jes_online_log): OnlineLogService 与 OnlineSysLogger, 中英文前缀和完成标志.
 */
public class OnlineLogServiceTest extends PlatformServiceTestBase {

	@Autowired
	private OnlineLogService onlineLogService;

	/**
	 * Queries by thread id alone and sorts the texts, so the expected lists are written in sorted
	 * order.
	 */
	private List<String> infos(String threadId) {
		OnlineLog q = new OnlineLog();
		q.setThreadId(threadId);
		List<String> l = new java.util.ArrayList<String>();
		for (OnlineLog log : onlineLogService.getonlineLogList(q))
			l.add(log.getLogInfo());
		java.util.Collections.sort(l);
		return l;
	}

	@Test
	public void sysLoggerWritesChineseAndEnglishLevels() throws Exception {
		as("SVC_U1", "user1", "zh_CN");
		OnlineSysLogger zh = new OnlineSysLogger("SVC_TH1", "SVC_U1", onlineLogService);
		zh.info("开始");
		zh.warn("注意");
		zh.error("失败", new IllegalStateException("坏了"));
		// Each level gets a coloured span with a localized tag. For errors, the exception's
		// toString follows the message with no separator.
		assertEquals("[<span style=\"color:blue;\">[信息]</span> 开始, <span style=\"color:orange;\">[警告]</span> 注意, "
				+ "<span style=\"color:red;\">[错误]</span> 失败java.lang.IllegalStateException: 坏了]", infos("SVC_TH1").toString());

		as("SVC_U1", "user1", "en");
		// 2100 x characters plus the span prefix are stored cut to exactly 2000 characters, as the
		// next checks show.
		new OnlineSysLogger("SVC_TH2", "SVC_U1", onlineLogService).error(new String(new char[2100]).replace('\0', 'x'));
		String en = infos("SVC_TH2").get(0);
		assertTrue(en.startsWith("<span style=\"color:red;\">[error]</span> xxx"));
		assertEquals(2000, en.length());
	}

	@Test
	public void finishFlagInBothLanguagesAndQueries() throws Exception {
		as("SVC_U1", "user1", "zh_CN");
		assertFalse(onlineLogService.checkFinishFlag("SVC_TH3", "SVC_U1"));
		onlineLogService.info("SVC_TH3", "步骤一", "SVC_U1");
		String first = jdbc.queryForObject("select LOG_TIME from jes_online_log where THREAD_ID='SVC_TH3'", String.class);
		// The pause puts the finish row's LOG_TIME after the first row's, so the time-based query
		// below lists the finish row first.
		Thread.sleep(5);
		onlineLogService.insertFinishFlag("SVC_TH3", "SVC_U1");
		assertTrue(onlineLogService.checkFinishFlag("SVC_TH3", "SVC_U1"));
		OnlineLog after = new OnlineLog();
		after.setThreadId("SVC_TH3");
		after.setLogTime(first);
		assertEquals("任务完成[MISSION_COMPLETE].", onlineLogService.getonlineLogListByLogTime(after).get(0).getLogInfo());

		as("SVC_U1", "user1", "en_US");
		// en_US gets the English completion text, as plain en did in the other test.
		onlineLogService.insertFinishFlag("SVC_TH4", "SVC_U1");
		assertEquals("[Mission Complete[MISSION_COMPLETE].]", infos("SVC_TH4").toString());
		assertTrue(onlineLogService.checkFinishFlag("SVC_TH4", "SVC_U1"));

		DependInfoKey key = new DependInfoKey();
		key.setSsId("SVC_S1");
		key.setBusId("B1");
		key.setForWhat("DEPEND");
		key.setDependType("2");
		key.setFlagId("F1");
		// The thread id joins ssId, busId, forWhat and the date with underscores. With true
		// passed, V1 holds Y.
		assertEquals(1, onlineLogService.insertOnlineLogOfDepend(key, "2024-03-31", true, "select 1"));
		assertEquals("Y", jdbc.queryForObject("select V1 from jes_online_log where THREAD_ID='SVC_S1_B1_DEPEND_2024-03-31' and USER_ID='SVC_U1'", String.class));

		List<HashMap<String, String>> threads = onlineLogService.getThreadIds("SVC_U1", "2000-01-01", "2999-12-31");
		// Four entries: the placeholder first, then the three thread ids SVC_U1 wrote in this test
		// (SVC_TH3, SVC_TH4 and the depend thread).
		assertEquals(4, threads.size());
		assertEquals("请选择", threads.get(0).get("keyValue"));
		assertEquals("[SVC_S1_B1_DEPEND_2024-03-31]" + threads.get(1).get("value"), threads.get(1).get("keyValue"));
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("f.USER_ID:eq", "SVC_U1");
		// Four rows: SVC_TH3's info and finish, SVC_TH4's finish, and the depend row. Offset 2
		// therefore leaves two.
		assertEquals(4, onlineLogService.countOnlineLogList(cond));
		assertEquals(2, onlineLogService.getOnlineLogList(cond, 2, 10).size());
		cond.put("f.t.THREAD_ID:eq", "SVC_NONE");
		assertEquals(0, onlineLogService.getDnaOwlOnlineLogCount(cond));
		assertTrue(onlineLogService.getDnaOwlOnlineLogs(0, 10, cond).isEmpty());
	}
}
