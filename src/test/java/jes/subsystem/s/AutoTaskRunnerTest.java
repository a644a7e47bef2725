/*
 * Seeds jes_auto_task rows and drives the ten-minute and daily sweeps directly. The rows differ by
 * type (SQL text, class name, bean name), by server column (this node, empty, "*", another node),
 * by run lock and by last run time. Each assert therefore isolates one rule that picks or skips a
 * task. The daily test changes the node's run mode through a system property and the pause window
 * through AUTO_TASK_LOCKED_DURING. The finally block restores both and resets the cached lock
 * state.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import jes.JesWebTest;
import jes.pub.runtime.JesConfig;
import jes.utils.DateUtil;
import jes.utils.Log4jUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 自动任务(jes_auto_task): SQL/CLASS/IOC 三种类型, 执行节点, 运行锁, 每日任务只在计算节点且不在暂停时段执行.
 */
public class AutoTaskRunnerTest extends JesWebTest {

	/** CLASS 与 IOC 任务 */
	public static class Probe extends jes.pub.runtime.Runnable {
		/**
		 * Static, so runs are recorded whichever Probe instance the runner calls: the registered
		 * bean or one made from the class name.
		 */
		static final List<String> runs = new CopyOnWriteArrayList<String>();

		@Override
		public void run(String taskConfig) {
			runs.add(taskConfig);
		}
	}

	/**
	 * The positional values are id, type, instance (SQL text, class or bean name), config, period,
	 * last run time, run lock and server name. TASK_NAME, ENABLE_FLAG and SS_ID are fixed.
	 */
	private static final String TASK = "INSERT INTO jes_auto_task (TASK_ID, TASK_NAME, TASK_TYPE, TASK_INSTANCE, TASK_CONFIG, TASK_RUNNER, LAST_RUN_TIME, RUN_LOCK, SERVER_NAME, ENABLE_FLAG, SS_ID) VALUES (?, 'BG', ?, ?, ?, ?, ?, ?, ?, 'Y', 'BSYS')";

	@Autowired
	private AutoTaskRunner autoTaskRunner;
	@Autowired
	private ClusterService clusterService;

	private JdbcTemplate jdbc;
	private String me;

	@Before
	public void setUp() {
		// The bean goes into the parent context's factory only once, because a singleton name
		// cannot be registered twice and the context outlives each test.
		ConfigurableListableBeanFactory bf = ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
		if (!bf.containsSingleton("BG_T_IOC_BEAN"))
			bf.registerSingleton("BG_T_IOC_BEAN", new Probe());
		Probe.runs.clear();
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Removes rows left by an earlier run before new ones are seeded.
		cleanUp();
		me = clusterService.whoAmI().getServerName();
	}

	@After
	public void cleanUp() {
		jdbc.update("DELETE FROM jes_auto_task WHERE TASK_ID LIKE 'BG\\_T\\_%'");
		jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE='BG_T_AUTO'");
	}

	@Test
	public void sqlClassAndIocTasksRunOnTheirServerEveryTenMinutes() throws Exception {
		String probe = Probe.class.getName();
		// Ten minutes before now, in the same text format the LAST_RUN_TIME column holds.
		String tenMinsAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 600000));
		// ${TODAY} in the SQL is replaced with today's date before the insert runs, which the
		// DICT_VALUE assert below checks.
		jdbc.update(TASK, "BG_T_SQL", "SQL", "INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) VALUES ('BG_T_AUTO', 'SQL', '${TODAY}')", null, "10MINS", null, "N", me);
		// An empty server name here and "*" on the IOC row both let the task run on this node, so
		// c1 and i1 are recorded.
		jdbc.update(TASK, "BG_T_CLASS", "CLASS", probe, "c1", "10MINS", null, "N", "");
		jdbc.update(TASK, "BG_T_IOC", "IOC", "BG_T_IOC_BEAN", "i1", "10MINS", null, "N", "*");
		// Config 30 for the log cleaner: the file suffixed 31 days back must be deleted, and the
		// one 29 days back must be kept.
		jdbc.update(TASK, "BG_T_CLEAN", "IOC", "jes.ioc.s.sys.JesLogFileCleaner", "30", "10MINS", null, "N", "*");
		// Skipped rows: BAD names an unknown class; OTHER targets another server; LOCKED already
		// has RUN_LOCK Y; RECENT has a 30-minute period but ran 10 minutes ago, so it is not due.
		jdbc.update(TASK, "BG_T_BAD", "CLASS", "jes.BGNoSuchTask", null, "10MINS", null, "N", me);
		jdbc.update(TASK, "BG_T_OTHER", "CLASS", probe, "other", "10MINS", null, "N", "BG_NOT_ME");
		jdbc.update(TASK, "BG_T_LOCKED", "CLASS", probe, "locked", "10MINS", null, "Y", "");
		jdbc.update(TASK, "BG_T_RECENT", "CLASS", probe, "recent", "30MINS", tenMinsAgo, "N", me);
		// The dummy log files sit in the parent of the first daily rolling appender's directory,
		// where the cleaner looks for them.
		File logDir = new File(Log4jUtils.getFirstDailyRollingAppenderDir()).getParentFile();
		File old = new File(logDir, "BG_t.log." + DateUtil.getOffsetDay(31));
		File kept = new File(logDir, "BG_t.log." + DateUtil.getOffsetDay(29));
		assertTrue(old.createNewFile() && kept.createNewFile());
		try {
			autoTaskRunner.runEach10Mins();
			assertFalse(old.exists());
			assertTrue(kept.exists());
		} finally {
			kept.delete();
		}

		assertEquals(DateUtil.getToday(), jdbc.queryForObject("SELECT DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE='BG_T_AUTO'", String.class));
		// A TreeSet because run order is not guaranteed. Only c1 and i1 appear, which proves
		// OTHER, LOCKED and RECENT did not run.
		assertEquals("[c1, i1]", new TreeSet<String>(Probe.runs).toString());
		for (String id : new String[] { "BG_T_SQL", "BG_T_CLASS", "BG_T_IOC" }) {
			Map<String, Object> t = task(id);
			assertTrue(id, ((String) t.get("LAST_RUN_TIME")).startsWith(DateUtil.getToday()));
			// A real run time is stamped, not midnight; midnight marks a failed run, as BG_T_BAD
			// shows below.
			assertFalse(id, ((String) t.get("LAST_RUN_TIME")).endsWith("00:00:00"));
			assertEquals("N", t.get("RUN_LOCK"));
		}
		// 失败的任务: 释放锁, 上次运行时间记为当天零点
		assertEquals(DateUtil.getToday() + " 00:00:00", task("BG_T_BAD").get("LAST_RUN_TIME"));
		assertEquals("N", task("BG_T_BAD").get("RUN_LOCK"));
		assertNull(task("BG_T_OTHER").get("LAST_RUN_TIME"));
		assertNull(task("BG_T_LOCKED").get("LAST_RUN_TIME"));
		// Not due, so its last run time is left unchanged.
		assertEquals(tenMinsAgo, task("BG_T_RECENT").get("LAST_RUN_TIME"));
	}

	@Test
	public void dayTasksRunOnlyOnCalcNodesOutsideTheLockedWindow() throws Exception {
		// A DAY task bound to this node.
		jdbc.update(TASK, "BG_T_DAY", "CLASS", Probe.class.getName(), "day", "DAY", null, "N", me);
		HashMap<String, String> config = new HashMap<String, String>(JesConfig.getInnerMap());
		try {
			// reInit rereads the run mode from this property. A FOREGROUND node must not run daily
			// tasks.
			System.setProperty("server.mode", "FOREGROUND");
			clusterService.reInit();
			assertEquals("FOREGROUND", clusterService.whoAmI().getRunMode());
			autoTaskRunner.runEachDay();
			assertTrue(Probe.runs.isEmpty());

			System.setProperty("server.mode", "BOTH");
			clusterService.reInit();
			assertEquals("BOTH", clusterService.whoAmI().getRunMode());
			Thread.sleep(500);
			// Both windows start one minute ago: length +0 has already ended, while +10 still
			// covers the current time. Only the second reports locked, and it stays in force for
			// the next sweep.
			String minuteAgo = new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis() - 60000));
			assertFalse(locked(config, "D:1 " + minuteAgo + "+0"));
			assertTrue(locked(config, "D:1 " + minuteAgo + "+10"));
			// On a BOTH node, but inside the locked window, so the task is still skipped.
			autoTaskRunner.runEachDay();
			assertTrue(Probe.runs.isEmpty());
			// This setting leaves the current moment unlocked, so the next sweep runs the task
			// exactly once.
			assertFalse(locked(config, "X:1 0000+10"));
			autoTaskRunner.runEachDay();
			assertEquals("[day]", Probe.runs.toString());
		} finally {
			System.clearProperty("server.mode");
			JesConfig.init(config);
			// Clears the cached lock state so that isAutoTaskLocked works it out again from the
			// restored config.
			ReflectionTestUtils.invokeMethod(clusterService, "resetAutoTaskLocked");
			clusterService.reInit();
		}
	}

	/**
	 * Sets the window in a copy of the given config, reloads JesConfig, resets the cached lock
	 * through the private method, and returns the fresh result.
	 */
	private boolean locked(HashMap<String, String> config, String during) {
		HashMap<String, String> m = new HashMap<String, String>(config);
		m.put("AUTO_TASK_LOCKED_DURING", during);
		JesConfig.init(m);
		ReflectionTestUtils.invokeMethod(clusterService, "resetAutoTaskLocked");
		return clusterService.isAutoTaskLocked();
	}

	private Map<String, Object> task(String id) {
		return jdbc.queryForMap("SELECT * FROM jes_auto_task WHERE TASK_ID=?", id);
	}
}
