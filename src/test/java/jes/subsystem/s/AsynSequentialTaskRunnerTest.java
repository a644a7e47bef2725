/*
 * Queues tasks and SQL statements on one named channel and checks that they run one after another
 * on a thread named after the channel. The first task sleeps 300 ms, so a runner that ran tasks in
 * parallel would let task 2 record first. A statement against a missing table sits between two
 * dictionary statements, and the update after it must still take effect. The last task releases a
 * latch, marking the point where all earlier work on the channel has run.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jes.JesWebTest;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按通道顺序执行: 同一通道的任务和 SQL 依次在通道自己的线程上执行, 出错的 SQL 不影响后面的任务.
 */
public class AsynSequentialTaskRunnerTest extends JesWebTest {

	@Autowired
	private AsynSequentialTaskRunner runner;

	@Test
	public void aChannelRunsItsTasksInOrderOnItsOwnThread() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// A copy-on-write list, because tasks append on the channel thread while this thread reads
		// it.
		final List<String> order = new CopyOnWriteArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		try {
			runner.run(new Runnable() {
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					// Adding the thread name shows the channel thread is named
					// AsynSequentialTaskRunner- followed by the channel id.
					order.add("1 " + Thread.currentThread().getName());
				}
			}, "BG_T_CH");
			runner.run(new Runnable() {
				public void run() {
					order.add("2");
				}
			}, "BG_T_CH");
			runner.runSQL("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE) VALUES ('BG_T_SEQ', 'A', '1')", "BG_T_CH");
			// This insert fails on a missing table. Its error must not stop the update queued
			// after it.
			runner.runSQL("INSERT INTO bg_no_such_table VALUES (1)", "BG_T_CH");
			runner.runSQL("UPDATE jes_dictionary SET DICT_VALUE='2' WHERE DICT_TYPE='BG_T_SEQ'", "BG_T_CH");
			runner.run(new Runnable() {
				public void run() {
					done.countDown();
				}
			}, "BG_T_CH");
			// Up to 10 s for everything queued before this task to finish.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals("[1 AsynSequentialTaskRunner-BG_T_CH, 2]", order.toString());
			// "2" shows that the insert ran and that the update after the failing statement also
			// ran.
			assertEquals("2", jdbc.queryForObject("SELECT DICT_VALUE FROM jes_dictionary WHERE DICT_TYPE='BG_T_SEQ'", String.class));
		} finally {
			jdbc.update("DELETE FROM jes_dictionary WHERE DICT_TYPE='BG_T_SEQ'");
		}
	}
}
