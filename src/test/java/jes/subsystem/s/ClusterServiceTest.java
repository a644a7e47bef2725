/*
 * Registers jobs in jes_djob_reg that call the bean registered as BG_JOB, issues instances, and
 * drives dispatch by calling the private tryRunDjob repeatedly through runUntil. Each test then
 * reads what the dispatcher left behind: the run status, log text, retry count and lock flag for
 * group BG_TG. It also checks the next instance derived from the scheduler config. The cases are a
 * day job's successor, a dependency check and a group lock held by another server, a loop job's
 * delay, a missing bean retried until it fails, and a job method that throws.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jes.JesWebTest;
import jes.pub.entity.ClusterNode;
import jes.utils.DateUtil;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 集群登记与作业分发: jes_cluster_reg, jes_djob_reg/instance/lock, vine_depend_*, jes_online_log.
 */
public class ClusterServiceTest extends JesWebTest {

	/** 作业 bean(类似子系统的作业服务), 方法签名 (dataDate, runningParams) */
	public static class TestJob {
		/**
		 * Records "dataDate/params" for each call. It is static so asserts can read it whichever
		 * instance the dispatcher used.
		 */
		static final List<String> calls = new CopyOnWriteArrayList<String>();

		/**
		 * Throws when params is "fail", so the dispatcher's failure path can be exercised.
		 */
		public void work(String dataDate, String params) {
			calls.add(dataDate + "/" + params);
			if ("fail".equals(params))
				throw new IllegalStateException("BG failed");
		}
	}

	/**
	 * The positional values are job id, depend flag, bean name, retry times and scheduler config.
	 * Every job shares lock group BG_TG and subsystem BSYS.
	 */
	private static final String REG = "INSERT INTO jes_djob_reg (DJOB_ID, LOCK_GROUP, DEPEND_FLAG, SS_ID, CLASS_NAME, DJOB_DESC, DJOB_PARAMS, DJOB_PRIORITY, RETRY_TIMES, SCHEDULER_CONFIG, AVG_RUN_SECONDS, ALL_RUN_TIMES) VALUES (?, 'BG_TG', ?, 'BSYS', ?, 'BG', 'work', 1, ?, ?, 0, 0)";

	@Autowired
	private ClusterService clusterService;

	private JdbcTemplate jdbc;
	private String me;

	@Before
	public void setUp() {
		// The job bean is registered once in the parent factory, because a singleton name cannot
		// be registered twice.
		ConfigurableListableBeanFactory bf = ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
		if (!bf.containsSingleton("BG_JOB"))
			bf.registerSingleton("BG_JOB", new TestJob());
		TestJob.calls.clear();
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		cleanUp();
		me = clusterService.whoAmI().getServerName();
	}

	@After
	public void cleanUp() {
		// Log rows are found by the job id inside the JSON log text or by the missing bean's name.
		// Underscores are escaped so that they match literally.
		jdbc.update("DELETE FROM jes_online_log WHERE LOG_INFO LIKE '%\"djobId\":\"BG\\_T\\_%' OR LOG_INFO LIKE '%BG\\_NO\\_SUCH\\_BEAN%'");
		jdbc.update("DELETE FROM jes_djob_instance WHERE DJOB_ID LIKE 'BG\\_T\\_%'");
		jdbc.update("DELETE FROM jes_djob_reg WHERE DJOB_ID LIKE 'BG\\_T\\_%'");
		jdbc.update("DELETE FROM jes_djob_lock WHERE LOCK_GROUP='BG_TG'");
		jdbc.update("DELETE FROM vine_depend_info WHERE BUS_ID='BG_T_DEP'");
		jdbc.update("DELETE FROM vine_depend_type WHERE DEPEND_TYPE='BG_T_DT'");
		jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE='BG_T_DEP'");
	}

	@Test
	public void issuedDayJobRunsHereAndIssuesItsNextDay() throws Exception {
		ClusterNode node = clusterService.whoAmI();
		assertEquals("RUNNING", jdbc.queryForObject("SELECT STATUS FROM jes_cluster_reg WHERE HOST=? AND STORE_PATH=?",
				String.class, node.getHost(), node.getStorePath()));
		jdbc.update(REG, "BG_T_DAY", "N", "BG_JOB", 0, "{\"type\":\"day\",\"offset\":30}");
		// Issuing succeeds. While the instance exists, canDoDjob refuses the same job and date,
		// and the group lock is not taken yet.
		assertTrue(clusterService.issuedDjob("BG_T_DAY", "2026-01-01", null, me));
		assertFalse(clusterService.canDoDjob("BG_T_DAY", "2026-01-01", "BSYS", "-"));
		assertEquals("N", lock());

		Map<String, Object> done = runUntil("BG_T_DAY", "2026-01-01", "RUN_STATUS", "SUCCESS");
		assertEquals("[2026-01-01/-]", TestJob.calls.toString());
		// FEEBACK_FLAG of the finished instance is the THREAD_ID under which exactly two online
		// log lines were written.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM jes_online_log WHERE THREAD_ID=?", Integer.class, done.get("FEEBACK_FLAG")).intValue());
		assertEquals("N", lock());
		// The run counter went from 0 to 1.
		assertEquals(1, jdbc.queryForObject("SELECT ALL_RUN_TIMES FROM jes_djob_reg WHERE DJOB_ID='BG_T_DAY'", Integer.class).intValue());
		// 下一次实例: 数据日期加一天, 明天 00:30 起可被任何计算节点抢到
		Map<String, Object> next = instance("BG_T_DAY", "2026-01-02");
		assertEquals("WAITTING", next.get("RUN_STATUS"));
		assertNull(next.get("RUNNING_SERVER"));
		// A day config with offset 30 plans the successor for 00:30 tomorrow, the same rule
		// SchedulerTest checks.
		assertEquals(DateUtil.getTomorrow() + " 00:30:00", next.get("PLAN_START"));
		assertTrue(clusterService.canDoDjob("BG_T_DAY", "2026-01-01", "BSYS", "-"));
		// The finished instance row is gone, so canDoDjob allows the same job and date again.
		assertNull(instance("BG_T_DAY", "2026-01-01"));
	}

	@Test
	public void dependencyAndLockGroupHoldAJobBack() throws Exception {
		jdbc.update(REG, "BG_T_DEP", "Y", "BG_JOB", 0, "{\"type\":\"none\",\"offset\":0}");
		// ${FLAG_ID} and ${DATA_DATE} are filled from the depend row's READY flag and the instance
		// date. The dependency holds once this query finds a row.
		jdbc.update("INSERT INTO vine_depend_type (DEPEND_TYPE, DEPEND_LEVEL, DEPEND_SQL) VALUES ('BG_T_DT', '1', ?)",
				"select 1 from jes_dictionary where DICT_TYPE='BG_T_DEP' and DICT_KEY='${FLAG_ID}' and DICT_VALUE='${DATA_DATE}'");
		jdbc.update("INSERT INTO vine_depend_info (SS_ID, BUS_ID, DEPEND_TYPE, FLAG_ID, FOR_WHAT) VALUES ('BSYS', 'BG_T_DEP', 'BG_T_DT', 'READY', 'DJOB')");
		assertTrue(clusterService.issuedDjob("BG_T_DEP", "2026-01-01", "p1", me));

		// No matching dictionary row yet, so the instance stays WAITTING with one failed check
		// counted.
		Map<String, Object> r = runUntil("BG_T_DEP", "2026-01-01", "RUNNING_LOG", "CheckDepend Failure.");
		assertEquals("WAITTING", r.get("RUN_STATUS"));
		assertEquals(1, ((Number) r.get("CHECK_TIMES")).intValue());

		jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) VALUES ('BG_T_DEP', 'READY', '2026-01-01')");
		// The dependency is now met, but BG_OTHER holds the group lock, so the job must wait and
		// no running server is set.
		jdbc.update("UPDATE jes_djob_lock SET LOCK_FLAG='Y', SERVER_NAME='BG_OTHER' WHERE LOCK_GROUP='BG_TG'");
		r = runUntil("BG_T_DEP", "2026-01-01", "RUNNING_LOG", "Get Group Lock Failure.");
		assertEquals("can not lock", r.get("LOCK_GROUP_STATUS"));
		assertNull(r.get("RUNNING_SERVER"));

		jdbc.update("UPDATE jes_djob_lock SET LOCK_FLAG='N', SERVER_NAME=NULL WHERE LOCK_GROUP='BG_TG'");
		// With the lock released the job runs with its params p1 and frees the lock again.
		runUntil("BG_T_DEP", "2026-01-01", "RUN_STATUS", "SUCCESS");
		assertEquals("[2026-01-01/p1]", TestJob.calls.toString());
		assertEquals("N", lock());
		// none 调度不生成下一次实例
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM jes_djob_instance WHERE DJOB_ID='BG_T_DEP'", Integer.class).intValue());
	}

	@Test
	public void loopJobWaitsItsOffsetBeforeTheNextRound() throws Exception {
		jdbc.update(REG, "BG_T_LOOP", "N", "BG_JOB", 0, "{\"type\":\"loop\",\"offset\":3600}");
		assertTrue(clusterService.issuedDjob("BG_T_LOOP", "2026-01-01", null, me));
		// Loop with offset 3600 s: after one run the instance goes back to WAITTING and is planned
		// an hour later.
		Map<String, Object> r = runUntil("BG_T_LOOP", "2026-01-01", "RUNNING_LOG", "scheduler:loop");
		assertEquals("WAITTING", r.get("RUN_STATUS"));
		// Strings in yyyy-MM-dd HH:mm:ss compare chronologically. Using 59 minutes leaves room for
		// the time the run itself took.
		String inAnHour = DateUtil.formatDateTime(new DateTime().plusMinutes(59), "yyyy-MM-dd HH:mm:ss");
		assertTrue((String) r.get("PLAN_START"), ((String) r.get("PLAN_START")).compareTo(inAnHour) > 0);
		// An extra dispatch pass before the planned start must not run the job a second time.
		ReflectionTestUtils.invokeMethod(clusterService, "tryRunDjob");
		Thread.sleep(300);
		assertEquals("[2026-01-01/-]", TestJob.calls.toString());
	}

	@Test
	public void jobWithoutItsBeanIsRetriedThenFailsAndCanBeRestarted() throws Exception {
		// RETRY_TIMES 2 with a bean name that is never registered, so every attempt fails.
		jdbc.update(REG, "BG_T_BAD", "N", "BG_NO_SUCH_BEAN", 2, "{\"type\":\"day\",\"offset\":0}");
		assertTrue(clusterService.issuedDjob("BG_T_BAD", "2026-01-01", null, me));
		// 第一次失败后回到等待, 第二次(达到 RETRY_TIMES)记为失败
		Map<String, Object> r = runUntil("BG_T_BAD", "2026-01-01", "RUN_STATUS", "FAILURE");
		// Two attempts were made, the lock is released, the log names the missing bean, and a
		// failure produces no successor.
		assertEquals(2, ((Number) r.get("RUNNING_RETRY_TIMES")).intValue());
		assertEquals("N", lock());
		assertTrue((String) r.get("RUNNING_LOG"), ((String) r.get("RUNNING_LOG")).contains("BG_NO_SUCH_BEAN"));
		assertNull(instance("BG_T_BAD", "2026-01-02"));
		// Restarting puts the failed instance back to WAITTING.
		assertTrue(clusterService.restartDjobInstance("2026-01-01", "BG_T_BAD", "-", me));
		assertEquals("WAITTING", instance("BG_T_BAD", "2026-01-01").get("RUN_STATUS"));
	}

	@Test
	public void jobWhoseMethodThrowsFails() throws Exception {
		jdbc.update(REG, "BG_T_THROW", "N", "BG_JOB", 0, "{\"type\":\"day\",\"offset\":0}");
		// Params "fail" make TestJob throw, so the run ends in FAILURE with the lock released and
		// no next-day instance.
		assertTrue(clusterService.issuedDjob("BG_T_THROW", "2026-01-01", "fail", me));
		runUntil("BG_T_THROW", "2026-01-01", "RUN_STATUS", "FAILURE");
		assertEquals("N", lock());
		assertNull(instance("BG_T_THROW", "2026-01-02"));
	}

	private String lock() {
		return jdbc.queryForObject("SELECT LOCK_FLAG FROM jes_djob_lock WHERE LOCK_GROUP='BG_TG'", String.class);
	}

	/**
	 * Returns null instead of throwing when no instance row exists.
	 */
	private Map<String, Object> instance(String djobId, String dataDate) {
		List<Map<String, Object>> l = jdbc.queryForList("SELECT * FROM jes_djob_instance WHERE DJOB_ID=? AND DATA_DATE=?", djobId, dataDate);
		return l.isEmpty() ? null : l.get(0);
	}

	/** 像计算线程那样反复扫描分发, 直到实例的 column 以 value 结尾 */
	private Map<String, Object> runUntil(String djobId, String dataDate, String column, String value) throws Exception {
		// Up to 30 passes × 300 ms, about 9 s. endsWith is used because log text accumulates.
		// Requiring a status other than RUNNING avoids returning partway through a run.
		for (int i = 0; i < 30; i++) {
			ReflectionTestUtils.invokeMethod(clusterService, "tryRunDjob");
			Thread.sleep(300);
			Map<String, Object> r = instance(djobId, dataDate);
			if (String.valueOf(r.get(column)).endsWith(value) && !"RUNNING".equals(r.get("RUN_STATUS")))
				return r;
		}
		throw new AssertionError(djobId + " " + column + " not " + value + ": " + instance(djobId, dataDate));
	}
}
