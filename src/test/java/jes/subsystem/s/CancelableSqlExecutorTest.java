/*
 * Runs statements through CancelableSqlExecutor and reads the jes_cancelable_sql row for each
 * SS_KEY afterwards. A query returns its columns joined by a bar, and an update returns its
 * affected count as text. A failing statement marks its row ERROR and throws. A slow cross join is
 * started on a separate thread and polled until its row shows RUNNING, then cancelled by key. The
 * worker must end with SqlCancelledExpction and the row with CANCELLED.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jes.JesWebTest;
import jes.exception.SqlCancelledExpction;
import jes.pub.entity.CancelableSql;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 可取消的 SQL(jes_cancelable_sql): 在集群锁下排队执行, 结果/错误入表, 按 SS_KEY 取消正在执行的语句.
 */
public class CancelableSqlExecutorTest extends JesWebTest {

	@Autowired
	private CancelableSqlExecutor executor;
	@Autowired
	private ClusterService clusterService;

	@Test
	public void statementsRunRecordTheirOutcomeAndCanBeCancelled() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		try {
			// One row with two columns gives "BG|2". The same text is stored in ERROR_MSG, next to
			// the state END and this node's server name.
			assertEquals("BG|2", executor.execSql(new CancelableSql("BG_T_K1", "BG", "select 'BG', 2", "BSYS")));
			Map<String, Object> row = row("BG_T_K1");
			assertEquals("END", row.get("EXEC_STATE"));
			assertEquals("BG|2", row.get("ERROR_MSG"));
			assertEquals(clusterService.whoAmI().getServerName(), row.get("SERVER_NAME"));
			// The WHERE clause matches no rows, so the result is "0".
			assertEquals("0", executor.execSql(new CancelableSql("BG_T_K2", "BG", "UPDATE jes_dictionary SET DICT_VALUE='x' WHERE DICT_TYPE='BG_T_NONE'", "BSYS")));
			try {
				executor.execSql(new CancelableSql("BG_T_K3", "BG", "select * from bg_no_such_table", "BSYS"));
				fail();
			} catch (Exception e) {
				assertEquals("ERROR", row("BG_T_K3").get("EXEC_STATE"));
			}

			Future<String> slow = Executors.newSingleThreadExecutor().submit(new Callable<String>() {
				public String call() {
					// A four-way self-join of the collations table, large enough to still be
					// running when the cancel arrives; d.ID < 10 limits only one of the four
					// sides.
					return executor.execSql(new CancelableSql("BG_T_K4", "BG", "SELECT COUNT(*) FROM information_schema.COLLATIONS a, information_schema.COLLATIONS b, information_schema.COLLATIONS c, information_schema.COLLATIONS d WHERE d.ID < 10", "BSYS"));
				}
			});
			// Polls up to 50 × 200 ms = 10 s. Cancel is attempted only once the row shows the
			// statement running.
			for (int i = 0; i < 50 && !"[RUNNING]".equals(state("BG_T_K4")); i++)
				Thread.sleep(200);
			assertTrue(executor.cancelBySskey("BG_T_K4"));
			try {
				slow.get(20, TimeUnit.SECONDS);
				fail();
			} catch (ExecutionException e) {
				// The worker's exception arrives wrapped in ExecutionException, so its cause is
				// checked.
				assertTrue(e.getCause().toString(), e.getCause() instanceof SqlCancelledExpction);
			}
			assertEquals("[CANCELLED]", state("BG_T_K4"));
		} finally {
			jdbc.update("DELETE FROM jes_cancelable_sql WHERE SS_KEY LIKE 'BG\\_T\\_%'");
		}
	}

	private String state(String ssKey) {
		// The list's text is "[]" when no row exists, so comparing with "[RUNNING]" needs no
		// special case.
		return JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT EXEC_STATE FROM jes_cancelable_sql WHERE SS_KEY=?", String.class, ssKey).toString();
	}

	private Map<String, Object> row(String ssKey) {
		return JdbcSupportDAO.getJdbcTemplate().queryForMap("SELECT * FROM jes_cancelable_sql WHERE SS_KEY=?", ssKey);
	}
}
