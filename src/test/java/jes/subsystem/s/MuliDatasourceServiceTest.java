/*
 * Tests two features: MuliDatasourceService building named JDBC templates from rows in
 * jes_datasource, and SqlScriptExecutor splitting and running SQL scripts stored in jes_script.
 * addSource inserts a JDBC source built from the project's own jdbc.properties, so it reaches the
 * test database, plus a JNDI source whose lookup fails. clean resets the cached KIT_DS source
 * before deleting the KIT rows, so no pooled source outlives its row.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import jes.JesWebTest;
import jes.exception.JesRuntimeException;
import jes.ioc.s.sys.SqlScriptExecutor;
import jes.pub.runtime.JesDebugException;
import jes.utils.EncryptUtil;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 多数据源(jes_datasource, 密码加密保存)与 jes_script 中的 SQL 脚本执行.
 */
public class MuliDatasourceServiceTest extends JesWebTest {

	@Autowired
	private MuliDatasourceService dataSources;

	@Autowired
	private SqlScriptExecutor scripts;

	private JdbcTemplate jt() {
		return JdbcSupportDAO.getJdbcTemplate();
	}

	@After
	public void clean() {
		dataSources.reset("KIT_DS");
		jt().update("DELETE FROM jes_datasource WHERE DS_NAME LIKE 'KIT%'");
		jt().update("DELETE FROM jes_script WHERE SS_ID='KIT'");
		jt().update("DELETE FROM jes_work_days WHERE SS_ID='KIT'");
	}

	private void addSource() throws Exception {
		Properties p = PropertiesLoaderUtils.loadAllProperties("jdbc.properties");
		// The password is stored encrypted, so the service must decrypt it to connect, as the
		// query on the template shows.
		jt().update("INSERT INTO jes_datasource (DS_NAME, SS_ID, DS_TYPE, NAME_OR_URL, DRIVER_NAME, JDBC_USERNAME, JDBC_PASSWORD, VALID_TABLE, INITIAL_SIZE, MAX_ACTIVE, MAX_WAIT)"
				+ " VALUES ('KIT_DS', 'KIT', 'JDBC', ?, ?, ?, ?, 'jes_datasource', '1', '2', '5000')", p.getProperty("jdbc.url"),
				p.getProperty("jdbc.driverClassName"), p.getProperty("jdbc.username"), EncryptUtil.encrypt(p.getProperty("jdbc.password")));
		jt().update("INSERT INTO jes_datasource (DS_NAME, DS_TYPE, NAME_OR_URL) VALUES ('KIT_JNDI', 'JNDI', 'jdbc/kitnone')");
	}

	@Test
	public void namedSourcesFromTheTable() throws Exception {
		addSource();
		JdbcTemplate t = dataSources.getJdbcTemplate("KIT_DS");
		assertEquals("jes", t.queryForObject("SELECT DATABASE()", String.class));
		// The thread template wraps the same cached DataSource that getJdbcTemplate returned.
		assertSame(t.getDataSource(), dataSources.setThreadJdbcTemplate("KIT_DS").getDataSource());
		dataSources.reset("KIT_DS");
		// After reset, the next lookup builds a new DataSource instead of reusing the old one.
		assertNotSame(t.getDataSource(), dataSources.getJdbcTemplate("KIT_DS").getDataSource());
		try {
			dataSources.getJdbcTemplate("KIT_JNDI");
			throw new AssertionError();
		} catch (JesDebugException e) {
		}
		try {
			// A name with no row surfaces the EmptyResultDataAccessException from the lookup.
			dataSources.getJdbcTemplate("KIT_NONE");
			throw new AssertionError();
		} catch (EmptyResultDataAccessException e) {
		}
	}

	@Test
	public void scriptsSplitAndRun() throws Exception {
		addSource();
		String ins = "INSERT INTO jes_script (SS_ID, FOR_WHAT, RES_ID, SCRIPT_CONTENT) VALUES ('KIT', 'KIT_SQL', ?, ?)";
		// The script has two statements ending in ";\n" and ";\r\n". The semicolon inside the
		// quoted 'KIT;S' is not a split point, ${d} is filled from the context, and the trailing
		// semicolons are dropped, as the expected list shows.
		jt().update(ins, "R1", "INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE, IS_WORK_DAY) VALUES ('KIT', 'KIT_S', '${d}', 'Y');\n"
				+ "UPDATE jes_work_days SET CALENDAR_ID='KIT;S' WHERE SS_ID='KIT' AND DATE_VALUE='${d}';\r\n");
		jt().update(ins, "R2", "INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE) VALUES ('KIT', 'KIT_F', '2024-02-02');\nBAD SQL;");
		Map<String, String> ctx = Collections.singletonMap("d", "2024-01-01");
		assertEquals(Arrays.asList("INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE, IS_WORK_DAY) VALUES ('KIT', 'KIT_S', '2024-01-01', 'Y')",
				"UPDATE jes_work_days SET CALENDAR_ID='KIT;S' WHERE SS_ID='KIT' AND DATE_VALUE='2024-01-01'"), scripts.getSqlList("KIT", "KIT_SQL", "R1", ctx));
		// An unknown resource id yields an empty list rather than an error.
		assertTrue(scripts.getSqlList("KIT", "KIT_SQL", "R9", ctx).isEmpty());
		scripts.exec("KIT_DS", "KIT", "KIT_SQL", "R1", ctx);
		assertEquals("KIT;S", jt().queryForObject("SELECT CALENDAR_ID FROM jes_work_days WHERE SS_ID='KIT'", String.class));
		try {
			// Without a data source name the script runs on the default connection. It fails at
			// statement 2, and the message gives the 1-based index and the SQL text.
			scripts.exec("KIT", "KIT_SQL", "R2", ctx);
			throw new AssertionError();
		} catch (JesRuntimeException e) {
			assertTrue(e.getMessage().startsWith("第[2]个sql[BAD SQL]执行异常"));
		}
		// Two rows: R1's insert plus R2's first insert. The statement that succeeded before the
		// failing one stays in the table.
		assertEquals(Integer.valueOf(2), jt().queryForObject("SELECT COUNT(*) FROM jes_work_days WHERE SS_ID='KIT'", Integer.class));
	}
}
