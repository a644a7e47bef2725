/*
 * Registers a container bean that holds four in-memory tasks and maps that container class to this
 * node's server name in the dictionary table. It then calls runAll and checks which tasks ran and
 * with which data date. Task records each data date it is asked to run, and its latch lets the
 * test wait for the asynchronous log call. A second runAll must not rerun a finished date. A
 * third, made after the container is reassigned to another node, must leave a newly added task
 * idle. The finally block removes the bean and the dictionary row.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jes.JesWebTest;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 子系统以 SchedulerTaskContainer 提供的调度任务: 数据日期, 频度, 启动时间, 执行节点.
 */
public class SchedulerTaskRunnerTest extends JesWebTest {

	/**
	 * The ran list is copy-on-write and result is volatile because runner threads write them while
	 * the test thread reads them.
	 */
	static class Task extends AbstractScheduledTask {
		final List<String> ran = new CopyOnWriteArrayList<String>();
		final CountDownLatch logged = new CountDownLatch(1);
		volatile ScheduledTaskResult result;

		Task(String id, FrequenceType f, int offset, String start) {
			taskId = id;
			frequenceType = f;
			offsetDay = offset;
			startTime = start;
		}

		/**
		 * Answers from ran alone, so once a data date has been run it counts as done; the second
		 * runAll depends on this to leave yesterday's list at one entry.
		 */
		public boolean checkRunned(String dataDate) {
			return ran.contains(dataDate);
		}

		public ScheduledTaskResult runTask(String dataDate) {
			ran.add(dataDate);
			// Any id ending in FAIL records its date first and then throws, so the task counts as
			// attempted even though it produces no result.
			if (taskId.endsWith("FAIL"))
				throw new IllegalStateException("BG");
			return new ScheduledTaskResult().setSuccess(true).setMessage("ok " + dataDate);
		}

		/**
		 * The result is stored before the latch is counted down, so a test that returns from await
		 * reads the logged value.
		 */
		public void wirteLogger(String dataDate, ScheduledTaskResult r) {
			result = r;
			logged.countDown();
		}
	}

	public static class TestContainer implements SchedulerTaskContainer {
		final List<AbstractScheduledTask> tasks = new ArrayList<AbstractScheduledTask>();

		public List<AbstractScheduledTask> list() {
			return tasks;
		}
	}

	@Autowired
	private SchedulerTaskRunner schedulerTaskRunner;
	@Autowired
	private ClusterService clusterService;

	@Test
	public void containerTasksRunByDataDateFrequencyAndStartTime() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		DefaultListableBeanFactory bf = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
		TestContainer c = new TestContainer();
		Task yesterday = new Task("BG_T_DAY", FrequenceType.day, 1, "0000");
		// A start time of 2400 cannot be reached within a day, so this task stays unrun and its
		// info string reports the start time instead.
		Task notYet = new Task("BG_T_LATE", FrequenceType.day, 0, "2400");
		// The offset points the data date at the 15th of this month; on the 20th, for example, the
		// offset is 5.
		Task midMonth = new Task("BG_T_MONTH", FrequenceType.month, DateUtil.getTodayDay() - 15, "0000");
		Task failing = new Task("BG_T_FAIL", FrequenceType.day, 0, "0000");
		c.tasks.add(yesterday);
		c.tasks.add(notYet);
		c.tasks.add(midMonth);
		c.tasks.add(failing);
		bf.registerSingleton("BG_T_CONTAINER", c);
		// Binds the container class to this node's server name, which decides whether this node
		// runs the container's tasks.
		jdbc.update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, SYSTEM_KEY, SS_ID) VALUES ('jes_SCHEDULER_SERVER', ?, ?, 'N', 'BSYS')",
				TestContainer.class.getName(), clusterService.whoAmI().getServerName());
		try {
			schedulerTaskRunner.runAll();
			assertTrue(yesterday.logged.await(10, TimeUnit.SECONDS));
			assertTrue(failing.logged.await(10, TimeUnit.SECONDS));
			// 偏移 1 天: 数据日期为昨天
			assertEquals("[" + DateUtil.getOffsetDay(1) + "]", yesterday.ran.toString());
			assertEquals("ok " + DateUtil.getOffsetDay(1), yesterday.result.getMessage());
			// The failing task still reaches wirteLogger, because its latch was released, but with
			// a null result.
			assertEquals(null, failing.result);
			assertTrue(notYet.ran.isEmpty());
			assertTrue(notYet.getInfo(), notYet.getInfo().contains("startTime:[2400]"));
			// 月任务: 15 号不是月末数据日期, 明天再查
			assertTrue(midMonth.ran.isEmpty());
			// The monthly task is not checked again until tomorrow.
			assertEquals(DateUtil.getTomorrow(), midMonth.getMinCheckDate());

			// The pauses let the first batch finish, so the rerun finds yesterday's date already
			// in ran and adds nothing.
			Thread.sleep(200);
			schedulerTaskRunner.runAll();
			Thread.sleep(500);
			assertEquals(1, yesterday.ran.size());
			assertEquals(DateUtil.getOffsetDay(1), yesterday.getLastRunDate());

			// 容器分给了别的节点: 本节点不再执行它的任务
			jdbc.update("UPDATE jes_dictionary SET DICT_VALUE='BG_OTHER_NODE' WHERE DICT_TYPE='jes_SCHEDULER_SERVER' AND DICT_KEY=?", TestContainer.class.getName());
			// With offset 0 and start 0000 this task would run at once if the node still owned the
			// container, so its empty list shows the reassignment took effect.
			Task another = new Task("BG_T_OTHER", FrequenceType.day, 0, "0000");
			c.tasks.add(another);
			schedulerTaskRunner.runAll();
			Thread.sleep(500);
			assertTrue(another.ran.isEmpty());
		} finally {
			// Cleanup runs even after a failed assertion, so later tests do not see this container
			// or its node binding.
			bf.destroySingleton("BG_T_CONTAINER");
			jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE='jes_SCHEDULER_SERVER' AND DICT_KEY=?", TestContainer.class.getName());
		}
	}
}
