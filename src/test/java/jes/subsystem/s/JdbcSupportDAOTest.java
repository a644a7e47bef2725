/*
 * Exercises JdbcSupportDAO's static helpers against the test database using its own rows under
 * SS_ID 'KIT' and a scratch table kit_days_copy, both removed after each test. The single test is
 * one chain: the batch insert at its start supplies the two rows that every later query, metadata,
 * copy and count check reads. The copy checks must follow the insert, because the copy is only
 * useful if it carries those rows.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import jes.JesWebTest;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesDebugException;

import org.junit.After;
import org.junit.Test;

/**
 * JdbcSupportDAO 的静态 JDBC 工具, 在 MariaDB(mysql 类型)上用自备的行和一张临时复制表.
 */
public class JdbcSupportDAOTest extends JesWebTest {

	/**
	 * Ordering by date makes results deterministic: 2024-01-01 with N comes first, then 2024-01-02
	 * with Y.
	 */
	private static final String ROWS = "SELECT DATE_VALUE, IS_WORK_DAY FROM jes_work_days WHERE SS_ID='KIT' ORDER BY DATE_VALUE";

	@After
	public void clean() {
		// Runs even when an assertion fails, so leftover KIT rows or a stale copy table cannot
		// make the next run's insert or copy collide.
		JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM jes_work_days WHERE SS_ID='KIT'");
		JdbcSupportDAO.getJdbcTemplate().execute("DROP TABLE IF EXISTS kit_days_copy");
	}

	@Test
	public void queriesMetadataAndBeans() {
		assertEquals(DBType.mysql, JdbcSupportDAO.getDbType());
		// Each Object[] is one parameter set for the two placeholders, and the result has one
		// update count per set, hence length 2.
		assertEquals(2, JdbcSupportDAO.batchSqlUpdate("INSERT INTO jes_work_days (SS_ID, CALENDAR_ID, DATE_VALUE, IS_WORK_DAY) VALUES ('KIT', 'KIT_J', ?, ?)",
				Arrays.asList(new Object[] { "2024-01-01", "N" }, new Object[] { "2024-01-02", "Y" })).length);
		assertEquals(1, JdbcSupportDAO.queryForListTopN(1, ROWS).size());
		try {
			// A row limit of 0 must raise JesDebugException. The AssertionError is reached only if
			// the call returns normally, and it is not caught by the JesDebugException handler.
			JdbcSupportDAO.queryForListTopN(0, ROWS);
			throw new AssertionError();
		} catch (JesDebugException e) {
		}
		// Only the second row has Y, so the map holds one entry, keyed by the first column with
		// the second column as the value.
		assertEquals(Collections.singletonMap("2024-01-02", "Y"),
				JdbcSupportDAO.queryForValueMapBy2Column("SELECT DATE_VALUE, IS_WORK_DAY FROM jes_work_days WHERE SS_ID=? AND IS_WORK_DAY=?", "KIT", "Y"));
		assertEquals("N", JdbcSupportDAO.queryForString("SELECT IS_WORK_DAY FROM jes_work_days WHERE SS_ID=? AND DATE_VALUE=?", "KIT", "2024-01-01"));
		// A statement naming a missing column yields null rather than an exception.
		assertNull(JdbcSupportDAO.queryForString("SELECT NO_SUCH_COLUMN FROM jes_work_days"));
		// Both rows share CALENDAR_ID KIT_J, so MAX returns it and queryForClob reads it back as a
		// string.
		assertEquals("KIT_J", JdbcSupportDAO.queryForClob("SELECT MAX(CALENDAR_ID) FROM jes_work_days WHERE SS_ID=?", "KIT"));
		assertEquals(Arrays.asList("DATE_VALUE", "IS_WORK_DAY"), JdbcSupportDAO.getFieldName(ROWS));
		assertEquals("W", JdbcSupportDAO.getFieldNameAndAlias("SELECT IS_WORK_DAY AS W FROM jes_work_days").get("IS_WORK_DAY"));
		assertEquals(1, JdbcSupportDAO.getMaxCountDatas(ROWS, 1).size());
		List<Map<String, String>> info = JdbcSupportDAO.getFieldInfo("SELECT DATE_VALUE D, 1 AS N FROM jes_work_days");
		// The string comparison also fixes the key order of each field-info map. The date column
		// reports type s, and the literal 1 in the next entry reports type n.
		assertEquals("{colId=DATE_VALUE, alias=D, tabelName=jes_work_days, type=s}", info.get(0).toString());
		assertEquals("n", info.get(1).get("type"));
		// The ${ss} placeholder is filled from the map before the statement's metadata is read.
		info = JdbcSupportDAO.getFieldInfo("SELECT DATE_VALUE FROM jes_work_days WHERE SS_ID='${ss}'", Collections.<String, Object> singletonMap("ss", "KIT"), true);
		assertEquals("DATE_VALUE", info.get(0).get("colId"));
		assertEquals("n", JdbcSupportDAO.getFieldType("jes_file_ex").get("FILE_LENGTH"));
		assertEquals(new HashSet<String>(Arrays.asList("SS_ID", "CALENDAR_ID", "DATE_VALUE")), JdbcSupportDAO.getPrimaryKeys("jes_work_days"));
		assertTrue(JdbcSupportDAO.getFieldComment("jes_work_days").containsKey("DATE_VALUE"));
		assertEquals("none", JdbcSupportDAO.getViewSelectSql("kit_no_such_view").get("status"));
		assertEquals("table", JdbcSupportDAO.getViewSelectSql("jes_work_days").get("status"));
		assertEquals(Collections.emptyList(), JdbcSupportDAO.queryDbViewNames());

		// With the true flag the copy carries the data, which the KIT query at the end of this
		// block relies on. It carries no primary key, though, so one is added from a
		// comma-separated column list and then dropped again.
		assertTrue(JdbcSupportDAO.copyTableStructure("jes_work_days", "kit_days_copy", true));
		assertEquals(Collections.emptySet(), JdbcSupportDAO.getPrimaryKeys("kit_days_copy"));
		JdbcSupportDAO.addPrimaryKey("kit_days_copy", "SS_ID,CALENDAR_ID,DATE_VALUE");
		assertEquals(3, JdbcSupportDAO.getPrimaryKeys("kit_days_copy").size());
		JdbcSupportDAO.dropPrimaryKey("kit_days_copy");
		assertEquals(0, JdbcSupportDAO.getPrimaryKeys("kit_days_copy").size());
		assertTrue(JdbcSupportDAO.safeQuery4List("SELECT * FROM kit_days_copy WHERE SS_ID=?", "KIT").size() >= 2);

		assertEquals(2, JdbcSupportDAO.safeQuery4List(ROWS).size());
		// COUNT(*) is converted to the requested String type. The next call binds parameters and
		// asks for Integer instead.
		assertEquals("2", JdbcSupportDAO.safeQuery4Object("SELECT COUNT(*) FROM jes_work_days WHERE SS_ID='KIT'", String.class));
		assertEquals(Integer.valueOf(1), JdbcSupportDAO.safeQuery4Object("SELECT COUNT(*) FROM jes_work_days WHERE SS_ID=? AND IS_WORK_DAY=?",
				Integer.class, "KIT", "Y"));
		// Looking up by class name and by type both return the same singleton that the parent
		// (root) context holds.
		assertSame(wac.getParent().getBean(WorkCalendarService.class), JdbcSupportDAO.getServiceBean("jes.subsystem.s.WorkCalendarService"));
		assertSame(JdbcSupportDAO.getServiceBean(WorkCalendarService.class), JdbcSupportDAO.getBeansOfType(WorkCalendarService.class).values().iterator().next());
	}
}
