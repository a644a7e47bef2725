/*
 * Checks the SQL function fragments FuncJdbcUtil emits for each database type, comparing length,
 * null-default and concatenation text including its exact spacing.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;

import jes.pub.runtime.DBType;

import org.junit.Test;

/**
 * 各数据库方言的函数片段.
 */
public class FuncJdbcUtilTest {

	@Test
	public void dialects() {
		assertEquals(" len(A) ", FuncJdbcUtil.length(DBType.sqlserver, "A"));
		assertEquals(" length(A) ", FuncJdbcUtil.length(DBType.mysql, "A"));
		// The spacing differs between dialects: the MySQL IFNULL form has no trailing space, while
		// ISNULL and NVL have one on each side.
		assertEquals(" IFNULL(A,'0')", FuncJdbcUtil.nvl(DBType.mysql, "A", "'0'"));
		assertEquals(" ISNULL(A,'0') ", FuncJdbcUtil.nvl(DBType.sqlserver, "A", "'0'"));
		assertEquals(" NVL(A,'0') ", FuncJdbcUtil.nvl(DBType.oracle, "A", "'0'"));
		assertEquals("concat(A,'-',B)", FuncJdbcUtil.concat(DBType.mysql, "A", "'-'", "B"));
		assertEquals(" A + B", FuncJdbcUtil.concat(DBType.sqlserver, "A", "B"));
		// SQL Server joins with + and DB2 with ||, while MySQL uses concat with its arguments kept
		// in order.
		assertEquals(" A || B", FuncJdbcUtil.concat(DBType.db2, "A", "B"));
	}
}
