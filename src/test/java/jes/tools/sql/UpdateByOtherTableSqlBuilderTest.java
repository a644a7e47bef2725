/*
 * Builds one update-from-another-table statement for Oracle, SQL Server and MySQL and compares
 * each generated text exactly. It then runs the MySQL form against jes_work_calendar and
 * jes_datasource rows. The first run uses an inner join with a source filter. The second switches
 * to a left join without the filter and sets only the name. Rows for SS_ID KIT are deleted after
 * the test.
 */
package jes.tools.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import jes.JesWebTest;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.TwoValues;
import jes.tools.sql.UpdateByOtherTableSqlBuilder.RelaTypeEnum;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 用另一张表的值更新目标表: 按数据库类型生成语句, mysql 的语句在 MariaDB 上执行.
 */
public class UpdateByOtherTableSqlBuilderTest extends JesWebTest {

	private JdbcTemplate jt() {
		return JdbcSupportDAO.getJdbcTemplate();
	}

	@After
	public void clean() {
		jt().update("DELETE FROM jes_work_calendar WHERE SS_ID='KIT'");
		jt().update("DELETE FROM jes_datasource WHERE SS_ID='KIT'");
	}

	/**
	 * Shared settings: aliased target and source tables, a join condition, a filter on each table,
	 * and two column-from-column set pairs.
	 */
	private UpdateByOtherTableSqlBuilder builder(DBType type) {
		return new UpdateByOtherTableSqlBuilder(type).setTargetTable("jes_work_calendar t").setSourceTable("jes_datasource s")
				.setRelaClauses("t.CALENDAR_ID = s.DS_NAME").setSourceTableFilter("s.SS_ID='KIT'").setTargetTableFilter("t.SS_ID='KIT'")
				.appendSetClauses(new TwoValues<String, String>("t.CALENDAR_NAME", "s.NAME_OR_URL"))
				.appendSetClauses(new TwoValues<String, String>("t.CALENDAR_ID", "s.DS_NAME"));
	}

	private List<String> names() {
		return jt().queryForList("SELECT CALENDAR_NAME FROM jes_work_calendar WHERE SS_ID='KIT' ORDER BY CALENDAR_ID", String.class);
	}

	@Test
	public void statementPerDatabase() {
		// Oracle sets a column tuple from a correlated subquery, SQL Server updates the alias FROM
		// a join, and MySQL joins before SET. The mysql text shows an inner join when no relation
		// type is set.
		assertEquals("UPDATE jes_work_calendar t SET (t.CALENDAR_NAME,t.CALENDAR_ID) =  (SELECT s.NAME_OR_URL,s.DS_NAME FROM jes_datasource s"
				+ " WHERE t.CALENDAR_ID = s.DS_NAME  AND s.SS_ID='KIT')   WHERE t.SS_ID='KIT'", builder(DBType.oracle).toSql());
		assertEquals("UPDATE t SET t.CALENDAR_NAME = s.NAME_OR_URL,t.CALENDAR_ID = s.DS_NAME FROM jes_work_calendar t LEFT JOIN jes_datasource s"
				+ " ON t.CALENDAR_ID = s.DS_NAME  AND s.SS_ID='KIT'  WHERE t.SS_ID='KIT'", builder(DBType.sqlserver).setRelaType(RelaTypeEnum.left).toSql());
		UpdateByOtherTableSqlBuilder mysql = builder(DBType.mysql);
		assertEquals("UPDATE jes_work_calendar t INNER JOIN jes_datasource s ON t.CALENDAR_ID = s.DS_NAME  AND s.SS_ID='KIT'"
				+ " SET t.CALENDAR_NAME = s.NAME_OR_URL,t.CALENDAR_ID = s.DS_NAME  WHERE t.SS_ID='KIT'", mysql.toSql());

		String cal = "INSERT INTO jes_work_calendar (CALENDAR_ID, CALENDAR_NAME, SS_ID) VALUES (?, 'old', 'KIT')";
		jt().update(cal, "KIT_A");
		jt().update(cal, "KIT_B");
		jt().update("INSERT INTO jes_datasource (DS_NAME, SS_ID, NAME_OR_URL) VALUES ('KIT_A', 'KIT', 'new')");
		// Only KIT_A has a matching source row, so the inner join updates one row; setting the id
		// from DS_NAME leaves it unchanged because the join equates the two.
		assertEquals(1, jt().update(mysql.toSql()));
		assertEquals(Arrays.asList("new", "old"), names());
		mysql.setRelaType(RelaTypeEnum.left).setSourceTableFilter(null)
				.setSetClauses(Arrays.asList(new TwoValues<String, String>("t.CALENDAR_NAME", "s.NAME_OR_URL")));
		jt().update(mysql.toSql());
		// Names are ordered by id. Under the left join KIT_B has no source row, so its name
		// becomes null, while KIT_A keeps new.
		assertEquals(Arrays.asList("new", null), names());
	}
}
