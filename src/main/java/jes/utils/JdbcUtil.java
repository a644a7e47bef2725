/*
 * Builds SQL text and runs JDBC work through Spring's JdbcTemplate and DataSourceUtils.
 * makeSqlCondition turns a map of request-style keys into a where/and fragment through
 * makeCondition and quote. quote reads the current database type from JdbcSupportDAO to choose its
 * escaping. getPagingSQL and getCount wrap a query for paging and for counting. The two blobUpdate
 * methods write one large-object column, and getDatabaseInfo reads connection metadata and maps
 * the product name with toDBType. The class holds no mutable state; its regex patterns are
 * compiled once and shared by all calls.
 */
package jes.utils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.DatabaseInfo;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * JDBC 工具: 查询条件拼装, 各数据库的分页SQL, 计数, BLOB/CLOB 更新, 数据库信息
 */
public class JdbcUtil {
	/**
	 * Used to report skipped conditions, failed large-object updates, unrecognised database
	 * products and the detected database info.
	 */
	private static final Logger logger = Logger.getLogger(JdbcUtil.class);

	/** sql 中放置条件的位置 */
	private static final String CONDITION = "${condition}";
	/** 条件键 f.<列>:<操作>, 列可以带表别名, 如 f.SS_ID:eq, f.l.oper_date_time:lt */
	private static final Pattern CONDITION_KEY = Pattern
			.compile("^f\\.([A-Za-z_][A-Za-z0-9_]*(?:\\.[A-Za-z_][A-Za-z0-9_]*)?):([A-Za-z]+)$");
	/**
	 * Matches one bare identifier with no alias and no dot: "FILE_BLOB" passes, "t.FILE_BLOB"
	 * fails. Only the map-based blobUpdate uses it, to check the column name taken from blobMap.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*$");
	/** 末尾的 order by(其后没有括号和引号) */
	private static final Pattern TRAILING_ORDER_BY = Pattern.compile("(?is)\\s+order\\s+by\\s+[^()']*$");
	/**
	 * Word-bounded and case-insensitive, so "ORDER BY" and "order\n by" both match; getPagingSQL
	 * uses it only to decide whether SQL Server paging needs a dummy order by.
	 */
	private static final Pattern ORDER_BY = Pattern.compile("(?is)\\border\\s+by\\b");

	/**
	 * All members are static, so no instances are created.
	 */
	private JdbcUtil() {
	}

	/**
	 * 按条件 Map 生成查询条件, sql 中已有 where 子句
	 * 
	 * @see #makeSqlCondition(Map, String, boolean)
	 */
	public static String makeSqlCondition(Map<String, String> conditionMap, String sql) {
		// hasWhere is true here, so every generated condition starts with " and ".
		return makeSqlCondition(conditionMap, sql, true);
	}

	/**
	 * 按条件 Map 生成查询条件. 只处理键为 "f.&lt;列&gt;:&lt;操作&gt;" 且值不为空的项, 其它键忽略.
	 * 操作: eq(=), ne(&lt;&gt;), lt, le, gt, ge, like(包含), in(逗号分隔的多个值). 值作为字符串常量写入 sql.
	 * 条件放在 sql 的 ${condition} 处, 没有 ${condition} 时加在 sql 末尾.
	 * 
	 * @param hasWhere
	 *            sql 中是否已有 where 子句: true 时每个条件以 and 开头; false 时第一个条件以 where 开头
	 */
	public static String makeSqlCondition(Map<String, String> conditionMap, String sql, boolean hasWhere) {
		// Each condition is appended with a leading space; if no entry qualifies this stays empty
		// and only the placeholder, if any, is removed from sql.
		StringBuilder conditions = new StringBuilder();
		if (conditionMap != null) {
			for (Map.Entry<String, String> e : conditionMap.entrySet()) {
				String condition = makeCondition(e.getKey(), e.getValue());
				if (condition != null) {
					// " where " is used only for the first condition and only when hasWhere is
					// false. For example, f.SS_ID:eq=A and f.N:gt=1 with hasWhere false give "
					// where SS_ID = 'A' and N > '1'", in the map's iteration order.
					conditions.append(conditions.length() == 0 && !hasWhere ? " where " : " and ").append(condition);
				}
			}
		}
		// Every occurrence of ${condition} is replaced by the same fragment. sql must not be null.
		if (sql.contains(CONDITION)) {
			return sql.replace(CONDITION, conditions);
		}
		// With no placeholder the fragment is appended, so sql must end at a point where a where
		// or and clause may follow.
		return sql + conditions;
	}

	private static String makeCondition(String key, String value) {
		// Keys without the "f." prefix and blank values are dropped silently; only malformed "f."
		// keys are logged below.
		if (key == null || !key.startsWith("f.") || value == null || value.trim().length() == 0) {
			return null;
		}
		// The whole key must match. "f.l.oper_date_time:lt" gives column "l.oper_date_time" and op
		// "lt", while "f.a.b.c:eq" has two dots and is rejected.
		Matcher m = CONDITION_KEY.matcher(key);
		if (!m.matches()) {
			logger.warn("忽略无效的查询条件: " + key);
			return null;
		}
		String column = m.group(1);
		// The operator is case-insensitive, so "EQ" works the same as "eq".
		String op = m.group(2).toLowerCase();
		// The value is trimmed before quoting: "  A " becomes 'A'.
		String v = value.trim();
		if ("eq".equals(op)) {
			return column + " = " + quote(v);
		} else if ("ne".equals(op)) {
			return column + " <> " + quote(v);
		} else if ("lt".equals(op)) {
			return column + " < " + quote(v);
		} else if ("le".equals(op)) {
			return column + " <= " + quote(v);
		} else if ("gt".equals(op)) {
			return column + " > " + quote(v);
		} else if ("ge".equals(op)) {
			return column + " >= " + quote(v);
		} else if ("like".equals(op)) {
			// The value is wrapped for a contains match: "ab" becomes like '%ab%'.
			return column + " like " + quote("%" + v + "%");
		} else if ("in".equals(op)) {
			StringBuilder sb = new StringBuilder();
			// Items are split on commas, trimmed, quoted and blank items skipped: "a, ,b" gives in
			// ('a','b').
			for (String item : v.split(",")) {
				if (item.trim().length() > 0) {
					sb.append(sb.length() == 0 ? "" : ",").append(quote(item.trim()));
				}
			}
			// A value made only of commas and spaces, such as ",", yields no condition, so "in ()"
			// is never produced.
			return sb.length() == 0 ? null : column + " in (" + sb + ")";
		}
		// An operator the pattern accepted but this chain does not know, such as "between", is
		// logged and skipped.
		logger.warn("忽略不支持的查询条件操作: " + key);
		return null;
	}

	/**
	 * 字符串常量: 单引号加倍, mysql 下反斜杠也加倍. 不接受含 ${ 或 #{ 的值(MyBatis 会再解析它们)
	 */
	private static String quote(String value) {
		// This throws instead of skipping, so one such value makes the whole makeSqlCondition call
		// fail.
		if (value.contains("${") || value.contains("#{")) {
			throw new IllegalArgumentException("查询条件值不能包含 ${ 或 #{ : " + value);
		}
		// Doubling single quotes keeps the value inside the literal: O'Brien becomes 'O''Brien'.
		String v = value.replace("'", "''");
		// The type comes from JdbcSupportDAO and not from a parameter; on mysql a\b becomes
		// 'a\\b'.
		if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
			v = v.replace("\\", "\\\\");
		}
		return "'" + v + "'";
	}

	/**
	 * 按数据库类型生成分页SQL
	 * 
	 * @param offset
	 *            跳过的行数(从 0 开始)
	 * @param limit
	 *            最多返回的行数
	 */
	public static String getPagingSQL(DBType dbType, String sql, int offset, int limit) {
		// Dispatches on dbType; a type matched by no branch, null included, falls through to the
		// rownum form at the end. For SQL Server, offset/fetch needs an order by, so " order by
		// (select 0)" is added when ORDER_BY finds none.
		if (DBType.mysql.equals(dbType)) {
			// MySQL form is "limit offset,count": offset 20, limit 10 gives " limit 20,10".
			return sql + " limit " + offset + "," + limit;
		} else if (DBType.sqlite.equals(dbType)) {
			// SQLite puts the count first: " limit 10 offset 20".
			return sql + " limit " + limit + " offset " + offset;
		} else if (DBType.sqlserver.equals(dbType)) {
			// SQL Server 2012+: offset/fetch 必须跟在 order by 后
			return sql + (ORDER_BY.matcher(sql).find() ? "" : " order by (select 0)") + " offset " + offset
					+ " rows fetch next " + limit + " rows only";
		} else if (DBType.db2.equals(dbType) || DBType.teradata.equals(dbType)) {
			// DB2 and Teradata number rows with row_number() and keep those with jes_rn_ in
			// (offset, offset+limit], so offset 20 and limit 10 return rows 21 to 30. The sum is
			// cast to long so it cannot wrap negative. The rownum fallback below applies the upper
			// bound inside and the lower bound outside. Both forms return an extra jes_rn_ column.
			return "select * from (select jes_t_.*, row_number() over() jes_rn_ from (" + sql
					+ ") jes_t_) jes_p_ where jes_rn_ > " + offset + " and jes_rn_ <= " + ((long) offset + limit);
		}
		// oracle 及其它
		return "select * from (select jes_t_.*, rownum jes_rn_ from (" + sql + ") jes_t_ where rownum <= "
				+ ((long) offset + limit) + ") where jes_rn_ > " + offset;
	}

	/**
	 * sql 结果的行数(去掉末尾的 order by 后做 count)
	 */
	public static long getCount(String sql, JdbcTemplate jdbcTemplate, Object... args) {
		// Only a final order by with no parenthesis or quote after it is stripped: "select a from
		// t order by a" is counted without it, while "... order by nvl(a,'x')" is left unchanged.
		// The query is wrapped as derived table jes_count_.
		String countSql = "select count(*) from (" + TRAILING_ORDER_BY.matcher(sql).replaceFirst("") + ") jes_count_";
		// args bind to the ? marks of sql in order, the same arguments the uncounted query would
		// take.
		Long count = jdbcTemplate.queryForObject(countSql, Long.class, args);
		// A null result is reported as 0.
		return count == null ? 0 : count;
	}

	/**
	 * 把输入流写入满足 where 的行的 BLOB 字段 field(in 为 null 时置空)
	 * 
	 * @return 更新的行数
	 */
	public static int blobUpdate(DataSource dataSource, String table, String field, String where, InputStream in)
			throws SQLException {
		// DataSourceUtils returns the connection bound to the current Spring transaction if there
		// is one; releaseConnection in the finally block closes it only when it is not bound.
		Connection con = DataSourceUtils.getConnection(dataSource);
		PreparedStatement ps = null;
		try {
			// table, field and where are inserted as text; the single ? is the stream.
			ps = con.prepareStatement("update " + table + " set " + field + " = ? where " + where);
			if (in == null) {
				// A null stream writes SQL NULL typed as BLOB.
				ps.setNull(1, Types.BLOB);
			} else {
				// The length-less setBinaryStream reads the stream during executeUpdate; the
				// stream is not closed here, so the caller keeps ownership of in.
				ps.setBinaryStream(1, in);
			}
			return ps.executeUpdate();
		} finally {
			// The statement is closed before the connection is released; closeQuietly accepts null
			// when prepareStatement has thrown.
			closeQuietly(ps);
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}

	/**
	 * 写入一个大字段到满足 where 的行, where 中的 ? 依次取 whereArgs. blobMap 为表数据导出的 BLOB 节点: NAME(列名), TYPE(CLOB
	 * 或 BLOB 等), VALUE(CLOB 为文本, 其它为 Base64). 失败时记录日志并返回 0
	 * 
	 * @return 更新的行数
	 */
	public static int blobUpdate(DataSource dataSource, String table, String where, Map<String, String> blobMap,
			final Object... whereArgs) {
		// blobMap keys are NAME, TYPE and VALUE, as described above.
		String column = blobMap.get("NAME");
		final String type = blobMap.get("TYPE");
		final String value = blobMap.get("VALUE");
		// An absent or non-identifier column name is logged and 0 returned before any statement
		// runs.
		if (column == null || !COLUMN_NAME.matcher(column).matches()) {
			logger.error("大字段列名无效: " + column + ", table=" + table);
			return 0;
		}
		try {
			// Parameter 1 is the large value, so the ? marks in where start at index 2.
			return new JdbcTemplate(dataSource).update("update " + table + " set " + column + " = ? where " + where,
					new PreparedStatementSetter() {
						@Override
						public void setValues(PreparedStatement ps) throws SQLException {
							// A null or empty VALUE writes NULL, typed CLOB or BLOB by isClob.
							if (value == null || value.length() == 0) {
								ps.setNull(1, isClob(type) ? Types.CLOB : Types.BLOB);
							} else if (isClob(type)) {
								// CLOB and TEXT columns take VALUE as plain text.
								ps.setString(1, value);
							} else {
								// The MIME decoder accepts line breaks inside the Base64 text; bad
								// input throws IllegalArgumentException, which is caught below.
								ps.setBytes(1, Base64.getMimeDecoder().decode(value));
							}
							// whereArgs[0] binds to index 2, whereArgs[1] to index 3, and so on.
							for (int i = 0; i < whereArgs.length; i++) {
								ps.setObject(i + 2, whereArgs[i]);
							}
						}
					});
		} catch (DataAccessException e) {
			// Spring wraps SQL failures in DataAccessException; after logging, 0 is returned, the
			// same as when no row matches.
			logger.error("大字段更新失败: table=" + table + ", column=" + column + ", where=" + where, e);
		} catch (IllegalArgumentException e) {
			logger.error("大字段不是有效的Base64: table=" + table + ", column=" + column + ", where=" + where, e);
		}
		return 0;
	}

	/**
	 * Case-insensitive substring test: "NCLOB" and "LONGTEXT" count as text, while null and "BLOB"
	 * do not.
	 */
	private static boolean isClob(String type) {
		return type != null && (type.toUpperCase().contains("CLOB") || type.toUpperCase().contains("TEXT"));
	}

	/**
	 * 关闭, 忽略 null 和关闭时的异常
	 */
	public static void closeQuietly(Statement statement) {
		// Spring's JdbcUtils.closeStatement does nothing for null and logs instead of throwing
		// when close fails.
		JdbcUtils.closeStatement(statement);
	}

	/**
	 * 执行带命名参数(:name)的查询, 参数取自 params
	 */
	public static List<Map<String, Object>> selectByNameParas(JdbcTemplate jdbcTemplate, String sql,
			Map<String, Object> params) {
		// The given template is wrapped, so the same DataSource is used; each :name is bound from
		// params, and each row comes back as a column-to-value map.
		return new NamedParameterJdbcTemplate(jdbcTemplate).queryForList(sql, params);
	}

	/**
	 * 查询结果, 每行为各列的字符串值
	 */
	public static List<List<String>> getListList(String sql, JdbcTemplate jdbcTemplate) {
		return jdbcTemplate.query(sql, new RowMapper<List<String>>() {
			@Override
			public List<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
				// The column count is read again for every row; getString returns numbers as their
				// text and SQL NULL as null.
				int count = rs.getMetaData().getColumnCount();
				List<String> row = new ArrayList<String>(count);
				for (int i = 1; i <= count; i++) {
					row.add(rs.getString(i));
				}
				return row;
			}
		});
	}

	/**
	 * 从连接元数据读取数据库类型和当前 schema(mysql/sqlserver 为当前库名)
	 */
	public static DatabaseInfo getDatabaseInfo(DataSource dataSource) {
		return new JdbcTemplate(dataSource).execute(new ConnectionCallback<DatabaseInfo>() {
			@Override
			public DatabaseInfo doInConnection(Connection con) throws SQLException {
				DatabaseMetaData meta = con.getMetaData();
				String product = meta.getDatabaseProductName();
				DBType dbType = toDBType(product);
				String schema;
				// For MySQL and SQL Server the catalog, meaning the current database name, is used
				// as the schema.
				if (DBType.mysql.equals(dbType) || DBType.sqlserver.equals(dbType)) {
					schema = con.getCatalog();
				} else {
					try {
						// getSchema is a JDBC 4.1 method; drivers built before it can throw
						// AbstractMethodError, an Error, which is why Throwable is caught.
						schema = con.getSchema();
					} catch (Throwable e) {
						schema = null;// 旧驱动不支持 getSchema
					}
					if (schema == null) {
						// When no schema is available, the login user name is used instead.
						schema = meta.getUserName();
					}
				}
				DatabaseInfo info = new DatabaseInfo(dbType, schema);
				// The raw product name and version are logged next to the mapped result for
				// diagnosis.
				logger.info("数据库信息: " + product + " " + meta.getDatabaseProductVersion() + " -> " + info);
				return info;
			}
		});
	}

	private static DBType toDBType(String product) {
		// A null product becomes "", which matches no branch and ends in the logged oracle
		// default.
		String p = product == null ? "" : product.toLowerCase();
		// Checks run in this order and the first match wins; "mariadb" is grouped with mysql.
		if (p.contains("mysql") || p.contains("mariadb")) {
			return DBType.mysql;
		} else if (p.contains("oracle") || p.startsWith("dm")) {
			return DBType.oracle;
		} else if (p.contains("db2")) {
			return DBType.db2;
		} else if (p.contains("teradata")) {
			return DBType.teradata;
		} else if (p.contains("sql server")) {
			return DBType.sqlserver;
		} else if (p.contains("sqlite")) {
			return DBType.sqlite;
		}
		// Unknown products default to oracle, the same type getPagingSQL uses as its fallback.
		logger.error("不能识别的数据库类型: " + product + ", 按 oracle 处理");
		return DBType.oracle;
	}
}
