/*
 * Wraps a single Spring JdbcTemplate in static state, so that static helpers and the instance
 * methods of one Spring-managed bean all run their SQL through it. Spring calls setDataSource
 * first. That builds the template and starts a background lookup that later fills dbType and
 * databaseInfo; until the lookup finishes, dbType holds its oracle default and databaseInfo stays
 * null. Most helpers either read ResultSetMetaData to describe columns, or branch on dbType to
 * issue MySQL, Oracle, DB2 or SQL Server specific SQL for comments, views, primary keys and table
 * copies. Many of them log failures and return null or false instead of throwing, so callers must
 * check results.
 */
package jes.subsystem.s;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import jes.pub.ext.spring.JesJdbcTemplate;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesDebugException;
import jes.tools.AsyncRetryRunner;
import jes.tools.DatabaseInfo;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.JdbcUtil;
import jes.utils.SafeUtil;
import jes.utils.StringUtil;
import org.apache.commons.lang.StringUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;

/**
 * #getJdbcTemplate() 基于JdbcTemplate的DAO
 * 
 *
 */
@Service
public class JdbcSupportDAO {
	/**
	 * Shared by every static and instance method; failures that the helpers swallow are visible
	 * only through this logger.
	 */
	private static final Logger logger = Logger.getLogger(JdbcSupportDAO.class);

	/**
	 * The one template used by every query. It is set by setDataSource and cleared by destroy, and
	 * the constructor checks whether it is non-null to refuse a second instance.
	 */
	private static JdbcTemplate jdbcTemplate = null;

	/**
	 * Dialect switch read by the SQL-building methods. It starts as oracle and is overwritten by
	 * initDbType or by the background lookup in setDataSource, so early calls may branch on the
	 * default.
	 */
	private static DBType dbType = DBType.oracle;

	/**
	 * Filled only by the background lookup in setDataSource. getPrimaryKeys, getFieldComment and
	 * dropPrimaryKey-related lookups call getSchema on it, so they need that lookup to have
	 * completed.
	 */
	private static DatabaseInfo databaseInfo = null;

	/**
	 * Stored statically so the static getServiceBean and getBeansOfType helpers can reach the
	 * container; calling them before Spring injects it fails.
	 */
	private static ApplicationContext applicationContext = null;

	static {
		// Registers the cache name used by the one-argument getFieldInfo before any lookup can use
		// it.
		CacheUtil.registerCache("JdbcSupportDAO.getFieldInfo", "根据sql获取字段信息的缓存");
	}

	@Autowired
	public void setApplicationContext(ApplicationContext applicationContext) {
		JdbcSupportDAO.applicationContext = applicationContext;
	}

	public static DBType getDbType() {
		return dbType;
	}

	/**
	 * 仅供spring的自动装载调用 JdbcSupportDAO中的 DBType dbType 需要在JdbcSupportDAO初始化时，先行判断为其赋值
	 * 
	 * @param dbType
	 */
	public static void initDbType(DBType dbType) {
		// Sets dbType directly; the background lookup started in setDataSource may overwrite it
		// when it completes.
		JdbcSupportDAO.dbType = dbType;
	}

	public static DatabaseInfo getDatabaseInfo() {
		return JdbcSupportDAO.databaseInfo;
	}

	/**
	 * Rebuilds the template only when none exists or a different DataSource arrives; passing the
	 * same DataSource again leaves the template and the detected database type untouched.
	 */
	@Autowired
	public final void setDataSource(final DataSource dataSource) {
		// 重点说明：本方法仅供Spring调用，不能在代码中其他位置再次调用。即不能有new JdbcSupportDAO() 此指令写在代码的任何地方。
		if (JdbcSupportDAO.jdbcTemplate == null || dataSource != JdbcSupportDAO.jdbcTemplate.getDataSource()) {
			// Detection runs through AsyncRetryRunner while the template below is assigned at
			// once, so queries can run before dbType and databaseInfo are updated.
			new AsyncRetryRunner().run(new Runnable() {
				@Override
				public void run() {
					// 异步获取数据库信息
					DatabaseInfo dbInfo = JdbcUtil.getDatabaseInfo(dataSource);
					JdbcSupportDAO.dbType = dbInfo.getDbType();
					JdbcSupportDAO.databaseInfo = dbInfo;
				}
			}, -1, 10);
			// JesJdbcTemplate is the concrete type that getJesJdbcTemplate and queryForListTopN
			// cast back to.
			JdbcSupportDAO.jdbcTemplate = new JesJdbcTemplate(dataSource);
		}
	}

	/**
	 * 构造器
	 */
	public JdbcSupportDAO() {
		// Once Spring has injected a DataSource into the first bean, any further construction
		// throws until destroy clears the template.
		if (JdbcSupportDAO.jdbcTemplate != null) {
			throw new JesDebugException("jes.subsystem.s.JdbcSupportDAO 只能有一个有效实例.");
		}
	}

	/**
	 * 取得JdbcTemplate
	 * 
	 * @return JdbcTemplate
	 */
	public static JdbcTemplate getJdbcTemplate() {
		// Returns null before setDataSource has run and after destroy.
		return JdbcSupportDAO.jdbcTemplate;
	}

	/**
	 * 取得JesJdbcTemplate
	 * 
	 * @return JesJdbcTemplate
	 */
	public static JesJdbcTemplate getJesJdbcTemplate() {
		// The cast holds because setDataSource only ever stores a JesJdbcTemplate.
		return (JesJdbcTemplate) JdbcSupportDAO.jdbcTemplate;
	}

	/**
	 * 仅取前n条
	 * 
	 * @param n
	 * @param sql
	 * @param args
	 * @throws DataAccessException
	 */
	public static List<Map<String, Object>> queryForListTopN(int n, String sql, Object... args)
			throws DataAccessException {
		// Row limiting is left to JesJdbcTemplate; n is passed through without checks here.
		return ((JesJdbcTemplate) JdbcSupportDAO.jdbcTemplate).queryForListTopN(n, sql, args);
	}

	/**
	 * 从BeanFactory里取得Service
	 * 
	 * @param name
	 */
	public static Object getServiceBean(String name) {
		return JdbcSupportDAO.applicationContext.getBean(name);
	}

	/**
	 * 从BeanFactory里取得Service
	 * 
	 * @param clazz
	 */
	public static <T> T getServiceBean(Class<T> clazz) {
		return JdbcSupportDAO.applicationContext.getBean(clazz);
	}

	/**
	 * 从BeanFactory里取得Service
	 * 
	 * @param clazz
	 */
	public static <T> Map<String, T> getBeansOfType(Class<T> clazz) {
		return JdbcSupportDAO.applicationContext.getBeansOfType(clazz);
	}

	/**
	 * 使用JdbcTemplate执行sql
	 * 
	 * @param sql
	 */
	public void executeSql(String sql) {
		// Runs the statement with no parameters and no result; any failure propagates as a Spring
		// DataAccessException.
		JdbcSupportDAO.jdbcTemplate.execute(sql);
	}

	/**
	 * 取得字段的名称
	 * 
	 * @param sql
	 * @return 一堆字段的名称
	 */
	public static List<String> getFieldName(String sql) {
		// Wrapping the query as a derived table with an always-false filter lets the database
		// report the result columns without returning rows; for example "select a, b from x"
		// becomes "select * from ( select a, b from x ) t where 1<>1". Because sql is reassigned,
		// the error log shows this wrapped text.
		sql = "select * from ( " + sql + " ) t where 1<>1 ";
		try {
			return JdbcSupportDAO.jdbcTemplate.query(sql, new ResultSetExtractor<List<String>>() {
				@Override
				public List<String> extractData(ResultSet rs) throws SQLException, DataAccessException {
					List<String> l = new LinkedList<String>();
					ResultSetMetaData md = rs.getMetaData();
					int colLen = md.getColumnCount();
					for (int j = 0; j < colLen; j++) {
						// JDBC columns are 1-based, hence j + 1; names come back in select order
						// and duplicates are kept.
						String colName = md.getColumnName(j + 1);
						l.add(colName);
					}
					return l;
				}
			});
		} catch (Exception e) {
			// Any failure, including invalid SQL, yields null rather than an empty list.
			JdbcSupportDAO.logger.error("getFieldName(String) sql:" + sql, e);
			return null;
		}
	}

	/**
	 * 取得字段的名称和别名
	 * 
	 */
	public static Map<String, String> getFieldNameAndAlias(String sql) {
		try {
			// The SQL runs unchanged and the extractor never advances the cursor, so only the
			// metadata is used.
			return JdbcSupportDAO.jdbcTemplate.query(sql, new ResultSetExtractor<Map<String, String>>() {
				@Override
				public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
					ResultSetMetaData md = rs.getMetaData();
					Map<String, String> map = new LinkedHashMap<String, String>();
					int colLen = md.getColumnCount();
					for (int j = 0; j < colLen; j++) {
						// Keyed by column name, so two columns with the same name keep only the
						// later label; insertion order follows the select list.
						map.put(md.getColumnName(j + 1), md.getColumnLabel(j + 1));
					}
					return map;
				}
			});
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("getFieldName(String) sql:" + sql, e);
			return null;
		}
	}

	/**
	 * 取得对应sql里的字段别名和值，多行取前maxCount行
	 * 
	 */
	public static List<Map<String, Object>> getMaxCountDatas(String sql, final int maxCount) {
		try {
			final List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
			// Spring calls this mapper for every row the query returns; rows are collected into
			// datas here rather than taken from the list Spring builds.
			JdbcSupportDAO.jdbcTemplate.query(sql, new RowMapper<Map<String, Object>>() {
				@Override
				public Map<String, Object> mapRow(final ResultSet rs, final int index) throws SQLException {
					ResultSetMetaData md = rs.getMetaData();
					// Keys are column labels, so aliases replace raw names, and the HashMap does
					// not keep column order.
					Map<String, Object> map = new HashMap<String, Object>();
					int colLen = md.getColumnCount();
					for (int j = 0; j < colLen; j++) {
						map.put(md.getColumnLabel(j + 1), rs.getObject(j + 1));
					}
					// Spring's row index is zero-based, so with maxCount 3 the rows at indexes 0,
					// 1 and 2 are kept and later rows are mapped but dropped; a maxCount of 0 or
					// less gives an empty list.
					if (index < maxCount) {
						datas.add(map);
					}
					return map;
				}
			});
			return datas;
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("getDatas(String) sql:" + sql, e);
			return null;
		}
	}

	/**
	 * 带缓存取得字段信息（列id，列别名，表名，类型）
	 * 
	 * @param sql
	 * @return List[Map]
	 */
	public static List<Map<String, String>> getFieldInfo(final String sql) {
		// The SQL text itself is the cache key, so two queries differing only in whitespace are
		// cached under separate entries.
		return CacheUtil.getCacheValue("JdbcSupportDAO.getFieldInfo", sql,
				new ObjectBuilder<List<Map<String, String>>>() {

					@Override
					public List<Map<String, String>> getObject() {
						return JdbcSupportDAO.getFieldInfoFromCache(sql);
					}

				});
	}

	/**
	 * Performs the uncached database lookup behind getFieldInfo: it executes the SQL, describes
	 * its columns and returns null on any failure.
	 */
	private static List<Map<String, String>> getFieldInfoFromCache(String sql) {
		try {
			return JdbcSupportDAO.jdbcTemplate.query(sql, new ResultSetExtractor<List<Map<String, String>>>() {
				@Override
				public List<Map<String, String>> extractData(ResultSet rs) throws SQLException, DataAccessException {
					ResultSetMetaData md = rs.getMetaData();
					List<Map<String, String>> list = JdbcSupportDAO.getColInfoList(md);
					return list;
				}
			});
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("getFieldName(String) sql:" + sql, e);
			return null;
		}
	}

	/**
	 * Builds one ordered map per column with the keys colId, alias, tabelName and type, in select
	 * order; both getFieldInfo variants use it.
	 */
	private static List<Map<String, String>> getColInfoList(ResultSetMetaData md) throws SQLException {
		List<Map<String, String>> list = new LinkedList<Map<String, String>>();
		int colLen = md.getColumnCount();
		for (int j = 0; j < colLen; j++) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("colId", md.getColumnName(j + 1));
			map.put("alias", md.getColumnLabel(j + 1));
			map.put("tabelName", md.getTableName(j + 1));
			// Types are reduced to two codes. The listed integer and decimal kinds give n, and
			// every other type, including dates and CLOBs, gives s; for example a DECIMAL column
			// yields n and a DATE column yields s.
			int type = md.getColumnType(j + 1);
			switch (type) {
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CHAR:
				map.put("type", "s");
				break;
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.FLOAT:
				map.put("type", "n");
				break;
			default:
				map.put("type", "s");
				break;
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * 取得sql的字段信息，仅支持select
	 * 
	 * @param sql
	 * @param context
	 * @param clearSingleQuotes
	 */
	public static List<Map<String, String>> getFieldInfo(final String sql, final Map<String, Object> context,
			boolean clearSingleQuotes) {

		final List<Object> parameters = new ArrayList<Object>();
		StringBuffer stringBuffer = new StringBuffer();
		// Each placeholder match is replaced by a JDBC ?, and the context value named by group 1
		// is queued in the same order, so parameter i lines up with the i-th match; a name missing
		// from the context queues null.
		Matcher m = StringUtil.pMakeTruthString.matcher(sql);
		while (m.find()) {
			parameters.add(context.get(m.group(1)));
			m.appendReplacement(stringBuffer, "?");
		}
		m.appendTail(stringBuffer);
		String newSql = stringBuffer.toString();
		// A placeholder written inside single quotes becomes '?', which the driver would read as a
		// literal; removing the quotes turns it into a bind marker. The replace covers every '?'
		// in the text, not only those produced above.
		if (clearSingleQuotes) {
			newSql = StringUtils.replace(stringBuffer.toString(), "'?'", "?");
		}
		final String finalSql = newSql;
		return JdbcSupportDAO.getJdbcTemplate()
				.execute(new ConnectionCallback<List<Map<String, String>>>() {
					@Override
					public List<Map<String, String>> doInConnection(Connection connection)
							throws SQLException, DataAccessException {
						List<Map<String, String>> list = null;
						PreparedStatement preparedStatement = null;
						try {
							// Runs on a connection that JdbcTemplate supplies and releases; only
							// the statement is closed here.
							preparedStatement = connection.prepareStatement(finalSql);
							// Values are bound by runtime type: null as a VARCHAR null, String as
							// a string, any Number through its string form as a BigDecimal
							// (Integer 5 becomes BigDecimal 5), and java.sql.Date as a date; any
							// other type throws.
							for (int i = 0; i < parameters.size(); i++) {
								Object v = parameters.get(i);
								int index = i + 1;
								if (v == null) {
									preparedStatement.setNull(index, Types.VARCHAR);
									JdbcSupportDAO.logger
											.warn(finalSql + "的参数 " + v + " 传入的值为空");
								} else if (v instanceof String) {
									preparedStatement.setString(index, (String) v);
								} else if (v instanceof Number) {
									preparedStatement.setBigDecimal(index,
											new BigDecimal(String.valueOf(v)));
								} else if (v instanceof Date) {
									preparedStatement.setDate(index, (Date) v);
								} else {
									throw new JesDebugException("不支持的数据类型");
								}
							}
							// The query is executed with its parameters because the metadata is
							// read from its result set; no rows are read.
							ResultSet resultSet = preparedStatement.executeQuery();
							ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
							list = JdbcSupportDAO.getColInfoList(resultSetMetaData);
						} catch (SQLException e) {
							// SQL errors and unsupported parameter types are printed and
							// swallowed, so the method then returns null.
							e.printStackTrace();
						} catch (JesDebugException e) {
							e.printStackTrace();
						} finally {
							JdbcUtil.closeQuietly(preparedStatement);
						}
						return list;
					}
				});
	}

	/**
	 * 取得字段的类型
	 * 
	 * @param tableName
	 * @return Map
	 */
	public static Map<String, String> getFieldType(String tableName) {
		try {
			// The filter (1=0) returns no rows, so only the table's column metadata is read.
			return JdbcSupportDAO.jdbcTemplate.query("SELECT * FROM " + tableName + " where (1=0)",
					new ResultSetExtractor<Map<String, String>>() {
						@Override
						public Map<String, String> extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							Map<String, String> colmap = new HashMap<String, String>();
							ResultSetMetaData md = rs.getMetaData();
							int colLen = md.getColumnCount();
							for (int j = 0; j < colLen; j++) {
								// Keys are upper-cased, so lookups must use upper-case names; the
								// s and n codes follow the same rule as getColInfoList.
								String colName = md.getColumnName(j + 1).toUpperCase();
								int type = md.getColumnType(j + 1);
								switch (type) {
								case Types.VARCHAR:
								case Types.LONGVARCHAR:
								case Types.CHAR:
									colmap.put(colName, "s");
									break;
								case Types.INTEGER:
								case Types.BIGINT:
								case Types.DECIMAL:
								case Types.DOUBLE:
								case Types.NUMERIC:
								case Types.FLOAT:
									colmap.put(colName, "n");
									break;
								default:
									colmap.put(colName, "s");
									break;
								}
							}
							return colmap;
						}
					});
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("getFieldType(String) tableName:" + tableName, e);
			return null;
		}
	}

	/**
	 * 简单int查询
	 * 
	 * @param sql
	 * @param args
	 */
	public int queryForObject(String sql, Object... args) {
		// JdbcTemplate.queryForObject requires exactly one row and throws otherwise; the Integer
		// result is unboxed to int.
		return JdbcSupportDAO.jdbcTemplate.queryForObject(sql, Integer.class, args);
	}

	/**
	 * @param sql
	 * @param args
	 */
	public static String queryForClob(String sql, Object... args) {
		return JdbcSupportDAO.jdbcTemplate.queryForObject(sql, new RowMapper<String>() {

			@Override
			public String mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Only the first column of the single expected row is read; a SQL NULL gives an
				// empty string rather than null.
				Clob clob = rs.getClob(1);
				if (clob == null) {
					return "";
				}
				// CLOB positions start at 1 and the length is cast to int, so the whole content is
				// read in one call.
				return clob.getSubString(1, (int) clob.length());
			}

		}, args);
	}

	/**
	 * PreparedStatement
	 * 
	 * @param sql
	 * @param args
	 */
	public Map<String, Object> queryForMap(String sql, Object... args) {
		return JdbcSupportDAO.jdbcTemplate.queryForMap(sql, args);
	}

	public static Map<String, String> queryForValueMapBy2Column(String sql, Object... args) {
		return JdbcSupportDAO.jdbcTemplate.query(sql,
				new ResultSetExtractor<Map<String, String>>() {
					@Override
					public Map<String, String> extractData(ResultSet rs)
							throws SQLException, DataAccessException {
						Map<String, String> map = new HashMap<String, String>();
						// Column 1 becomes the key and column 2 the value. When a key repeats, the
						// later row wins, and row order is not kept.
						while (rs.next()) {
							map.put(rs.getString(1), rs.getString(2));
						}
						return map;
					}
				}, args);
	}

	/**
	 * PreparedStatement
	 * 
	 * @param sql
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> queryForList(String sql) {
		return JdbcSupportDAO.jdbcTemplate.queryForList(sql);
	}

	/**
	 * PreparedStatement
	 * 
	 * @param sql
	 * @param args
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> queryForList(String sql, Object... args) {
		return JdbcSupportDAO.jdbcTemplate.queryForList(sql, args);
	}

	/**
	 * PreparedStatement
	 * 
	 * @param sql
	 * @param args
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> queryForList(String sql, List<Object> args) {
		// A null list passes a null argument array, which JdbcTemplate treats as a statement
		// without parameters.
		return JdbcSupportDAO.jdbcTemplate.queryForList(sql, args == null ? null : args.toArray());
	}

	/**
	 * PreparedStatement
	 * 
	 * @param sql
	 * @param batchArgs
	 * @throws DataAccessException
	 */
	public void batchUpdate(String sql, BatchPreparedStatementSetter batchArgs) {
		JdbcSupportDAO.jdbcTemplate.batchUpdate(sql, batchArgs);
	}

	/**
	 * 批处理
	 * 
	 * @param sql
	 * @param batchArgs
	 * @param aryTypes
	 * @throws DataAccessException
	 */
	public void batchUpdate(String sql, List<Object[]> batchArgs, int[] aryTypes) {
		JdbcSupportDAO.jdbcTemplate.batchUpdate(sql, batchArgs, aryTypes);
	}

	/**
	 * 执行存储过程
	 * 
	 * @param csc
	 * @param declaredParameters
	 * @return Map
	 * @throws DataAccessException
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> call(CallableStatementCreator csc, List<SqlParameter> declaredParameters) {
		// Output and result-set values come back in a map keyed by the declared parameter names.
		return JdbcSupportDAO.jdbcTemplate.call(csc, declaredParameters);
	}

	/**
	 * 查询列表
	 * 
	 * @param sql
	 * @return List
	 * @throws DataAccessException
	 */
	@SuppressWarnings("unchecked")
	public List queryList(String sql) {
		return JdbcSupportDAO.jdbcTemplate.queryForList(sql);
	}

	/**
	 * 查询一个字符串
	 * 
	 * @param sql
	 */
	public static String queryForString(String sql) {
		try {
			// Any failure, including no row or several rows, is logged and returns null, so null
			// can mean either a SQL NULL or an error.
			return JdbcSupportDAO.jdbcTemplate.queryForObject(sql, String.class);
		} catch (Exception e) {
			JdbcSupportDAO.logger.error(sql, e);
			return null;
		}
	}

	/**
	 * @param sql
	 * @param args
	 */
	public static String queryForString(String sql, Object... args) {
		try {
			return JdbcSupportDAO.jdbcTemplate.queryForObject(sql, String.class, args);
		} catch (Exception e) {
			JdbcSupportDAO.logger.error(sql, e);
			return null;
		}
	}

	public static int[] batchSqlUpdate(String sql, List<Object[]> batchArgs) {
		// BatchSqlUpdate 未声明参数类型时拒绝任何参数
		return JdbcSupportDAO.jdbcTemplate.batchUpdate(sql, batchArgs);
	}

	public static int[] batchSqlUpdate(String sql, int[] types, List<Object[]> batchArgs) {
		// Parameter types are declared up front, one per ? in the SQL, which lets BatchSqlUpdate
		// accept the argument arrays.
		BatchSqlUpdate bsu = new BatchSqlUpdate(JdbcSupportDAO.jdbcTemplate.getDataSource(), sql, types);
		for (Object[] args : batchArgs) {
			bsu.update(args);
		}
		// Each update call above queues one row; flush then sends what is still queued and returns
		// its update counts.
		return bsu.flush();
	}

	/**
	 * 根据表名取得该表的主键
	 * 
	 * @param tableName
	 * @return HashSet<String>
	 */
	public static Set<String> getPrimaryKeys(final String tableName) {
		// Works on a connection from the template and uses JDBC DatabaseMetaData rather than
		// dialect SQL.
		return JdbcSupportDAO.jdbcTemplate.execute(new ConnectionCallback<HashSet<String>>() {
			@Override
			public HashSet<String> doInConnection(Connection cn) throws SQLException, DataAccessException {
				HashSet<String> set = new HashSet<String>();
				java.sql.ResultSet rs = null;
				// Identifier case follows the dialect: lower case for MySQL, upper case otherwise.
				// Only the final branch, used for Oracle and any other type, narrows by catalog
				// and the detected schema.
				if (DBType.mysql.equals(JdbcSupportDAO.getDbType())) {
					rs = cn.getMetaData().getPrimaryKeys(null, null, tableName.toLowerCase());
				} else if (DBType.db2.equals(JdbcSupportDAO.getDbType())
						|| DBType.sqlserver.equals(JdbcSupportDAO.getDbType())) {
					rs = cn.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase());
				} else {
					rs = cn.getMetaData().getPrimaryKeys(cn.getCatalog(),
							JdbcSupportDAO.getDatabaseInfo().getSchema(), tableName.toUpperCase());
				}
				// Column 4 of the getPrimaryKeys result is COLUMN_NAME in JDBC; the set keeps no
				// order and is empty when the table has no key or is not found.
				while (rs.next()) {
					set.add(rs.getString(4));
				}
				rs.close();
				return set;
			}
		});
	}

	/**
	 * 获取表字段的中文注释信息
	 * 
	 * @param tableName
	 */
	public static Map<String, String> getFieldComment(String tableName) {
		String sql = null;
		List<String> args = new ArrayList<String>();
		// The upper-cased table name is always the first bind value; each dialect below may add a
		// second one for the schema.
		args.add(tableName.toUpperCase());

		// Each branch keeps sql and args in step. The MySQL, DB2 and SQL Server queries have two
		// markers and add the schema, which SQL Server matches as the catalog; Oracle's has one
		// marker and searches the current user's columns.
		if (DBType.mysql.equals(JdbcSupportDAO.dbType)) {
			sql = "select COLUMN_NAME,COLUMN_COMMENT from information_schema.columns where TABLE_NAME =? and TABLE_SCHEMA=?";
			args.add(JdbcSupportDAO.getDatabaseInfo().getSchema());
		} else if (DBType.oracle.equals(JdbcSupportDAO.dbType)) {
			sql = "select COLUMN_NAME,COMMENTS from user_col_comments where TABLE_NAME=?";
		} else if (DBType.db2.equals(JdbcSupportDAO.dbType)) {
			sql = " select t.COLNAME,t.REMARKS from syscat.COLUMNS t where  t.tabname=? and t.tabschema=?";
			args.add(JdbcSupportDAO.getDatabaseInfo().getSchema().toUpperCase());
		} else if (DBType.sqlserver.equals(JdbcSupportDAO.dbType)) {
			sql = " SELECT c.name AS COLUMN_NAME,cast(ep.value as varchar(100)) AS COLUMN_COMMENT,t.name "
					+ "FROM sys.tables AS t INNER JOIN sys.columns  AS c ON t.object_id = c.object_id "
					+ "LEFT JOIN sys.extended_properties AS ep ON ep.major_id = c.object_id AND ep.minor_id = c.column_id "
					+ "left join INFORMATION_SCHEMA.TABLES tb on tb.TABLE_NAME=t.NAME " + "WHERE ep.class =1 AND t.name= ? "
					+ "and tb.TABLE_CATALOG=? ";
			args.add(JdbcSupportDAO.getDatabaseInfo().getSchema().toUpperCase());
		} else {
			logger.info("暂不支持:" + JdbcSupportDAO.dbType + "此数据库类型,不解析中文名称。");
			return null;
		}
		try {
			return JdbcSupportDAO.jdbcTemplate.query(sql,
					new ResultSetExtractor<Map<String, String>>() {
						@Override
						public Map<String, String> extractData(ResultSet rs)
								throws SQLException, DataAccessException {
							// Column 1 is the column name and column 2 the comment text, whatever
							// the dialect calls them.
							Map<String, String> map = new HashMap<String, String>();
							while (rs.next()) {
								map.put(rs.getString(1), rs.getString(2));
							}
							return map;
						}
					}, args.toArray());
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("getFieldComment(String) tableName:" + tableName, e);
			return null;
		}
	}

	/**
	 * 查  view  或者    table
	 * 
	 * @param viewName
	 * @return map    status:view    :view   
	 *                status:table       :table
	 *                status:none     :该表或者view不存在
	 *                
	 */
	public static Map<String, String> getViewSelectSql(String viewName) {
		Map<String, String> map = new HashMap<String, String>();
		// A zero-row select over the name serves as an existence check for both tables and views;
		// any failure is reported as status none.
		String checkExistsSql = "select * from "+viewName+" where 0=1";
		try {
			JdbcSupportDAO.jdbcTemplate.execute(checkExistsSql);
		} catch (Exception e) {
			map.put("status", "none");//view不存在
			return map;
		}
		
		// The name must match a listed view exactly, including case, or it is reported as a table.
		List<String> viewNamesList = queryDbViewNames();
		if(!viewNamesList.contains(viewName)){//是table
			map.put("status", "table");
			return map;
		}
		
		String viewSelectSql = "";
		try {
			if (DBType.mysql.equals(JdbcSupportDAO.dbType)) {
				String sql = "show create view "+viewName;
				Map<String, Object> createViewMap = jdbcTemplate.queryForMap(sql);
				if(null!=createViewMap && createViewMap.containsKey("Create View")){
					viewSelectSql = (String) createViewMap.get("Create View");
					// Keeps only the text after the first " AS ", found on an upper-cased copy so
					// the keyword matches in any case. For "CREATE VIEW v AS SELECT a FROM t" the
					// match is at index 13, so the substring starts at 17 and yields "SELECT a
					// FROM t".
					viewSelectSql = viewSelectSql.substring(viewSelectSql.toUpperCase().indexOf(" AS ")+4);
				}
			} else if (DBType.oracle.equals(JdbcSupportDAO.dbType)) {
				String sql = "select text from user_views where view_name=?";
				// Oracle's user_views text is used without trimming; queryForString returns null
				// on error.
				viewSelectSql = queryForString(sql,viewName);
			} else if (DBType.db2.equals(JdbcSupportDAO.dbType)) {
				String sql = "select TEXT from syscat.VIEWS where VIEWNAME = ?";
				viewSelectSql = queryForClob(sql,viewName);
				if (StringUtil.isNotBlank(viewSelectSql)) {
					viewSelectSql = viewSelectSql.substring(viewSelectSql.toUpperCase().indexOf(" AS ")+4);
				}
			} else if (DBType.sqlserver.equals(JdbcSupportDAO.dbType)) {
				String sql = "select definition from sys.sql_modules where object_id = object_id(?)";
				viewSelectSql = queryForClob(sql,viewName);
				if (StringUtil.isNotBlank(viewSelectSql)) {
					viewSelectSql = viewSelectSql.substring(viewSelectSql.toUpperCase().indexOf(" AS ")+4);
				}
			} else {
				logger.info("暂不支持:" + JdbcSupportDAO.dbType + "此数据库类型,无法获取视图的select语句");
				// Unsupported types get a status made of noneDbtype_ plus the enum name, which
				// callers can tell apart from none.
				map.put("status", "noneDbtype_" + JdbcSupportDAO.dbType.name());//other
				return map;
			}
		} catch (Exception e) {
			JdbcSupportDAO.logger.error("获取视图select语句发生异常：" + e, e);
		}
		// A definition that could not be read, through an error or an empty result, is reported as
		// table rather than view.
		if (StringUtil.isBlank(viewSelectSql)) {//此view没有sql语句
			map.put("status", "table");
		} else {
			map.put("status", "view");
			map.put("viewSelectSql", viewSelectSql);
		}
		return map;
	}
	
	/**
	 * 复制原来的表结构
	 * @param newTableName 
	 * @param oldTableName
	 */
	public static Boolean copyTableStructure(String newTableName, String oldTableName) {
		// Delegates without copying rows, passing oldTableName as the source and newTableName as
		// the target.
		return copyTableStructure(oldTableName, newTableName, false);
	}
	
	/**
	 * 复制原来的表结构
	 * @param fromTableName 
	 * @param toTableName
	 * @param dataSyn   true 同步数据  false 不同步数据
	 */
	public static Boolean copyTableStructure(String fromTableName,String toTableName,Boolean dataSyn) {
		String sql="";
		if (DBType.mysql.equals(JdbcSupportDAO.dbType) ||DBType.oracle.equals(JdbcSupportDAO.dbType)) {
			// MySQL and Oracle create the copy from a select; the always-false filter copies the
			// columns without rows unless dataSyn is true.
			sql= "create table "+toTableName+" as select  *  from "+fromTableName+(dataSyn?"":" where 1=2");
		} else if (DBType.db2.equals(JdbcSupportDAO.dbType)) {
			// DB2 copies only the structure here; when dataSyn is true, rows are inserted by a
			// second statement below.
			sql="create table "+toTableName+" like "+fromTableName+"";
		} else if (DBType.sqlserver.equals(JdbcSupportDAO.dbType)) {
			sql="select * into "+toTableName+" from "+fromTableName+(dataSyn?"":" where 1=2");
		} else {
			logger.info("暂不支持:" + JdbcSupportDAO.dbType + "此数据库类型,无法创建表");
			return false;
		}
		try {
			JdbcSupportDAO.jdbcTemplate.execute(sql);
			// With DB2 and dataSyn true two statements run; if the insert fails, the empty copy
			// stays and false is returned.
			if(dataSyn && DBType.db2.equals(JdbcSupportDAO.dbType)){
				String dataSynSql="insert into "+toTableName+" select * from "+fromTableName;
				JdbcSupportDAO.jdbcTemplate.execute(dataSynSql);
			}
			return true;
		} catch (Exception e) {
			// Only the exception's string form is logged, not its stack trace.
			JdbcSupportDAO.logger.error("复制表结构及数据发生异常：dbType="+JdbcSupportDAO.dbType+",sql="+sql+", Exception="+e);
			return false;
		}
	}
	
	/**
	 * 删除主键
	 * @param tableName 
	 */
	public static void dropPrimaryKey(String tableName) {
		Set<String> keyFilds = getPrimaryKeys(tableName);
		// A table without a primary key gets no statement at all.
		if(keyFilds.size()>0){
			String sql="";
			// SQL Server drops a primary key by constraint name, so the name is looked up first.
			if(DBType.sqlserver.equals(JdbcSupportDAO.dbType)){
				//sqlserver 删除主键单独处理
				String getPkNameSql="SELECT TOP 1 NAME FROM SYS.OBJECTS WITH(NOLOCK) WHERE TYPE_DESC ='PRIMARY_KEY_CONSTRAINT'"
						+" AND PARENT_OBJECT_ID = (SELECT OBJECT_ID FROM SYS.OBJECTS WITH(NOLOCK) WHERE NAME = ? )";
				String pkName = queryForString(getPkNameSql, tableName);
				sql="ALTER TABLE "+tableName+" DROP CONSTRAINT "+pkName;
				
			}else{
				sql="ALTER TABLE "+tableName+" DROP PRIMARY KEY";
			}
			JdbcSupportDAO.jdbcTemplate.execute(sql);
		}
	}
	
	
	
	/**
	 * 表添加主键
	 * @param tableName 
	 * @param pkFildes  主键字段
	 */
	public static void addPrimaryKey(String tableName,String pkFildes) {
		addPrimaryKey(tableName,pkFildes,false);
	}
	
	/**
	 * 表添加主键
	 * @param tableName 
	 * @param pkFildes  主键字段
	 * @param dropOldPrimaryKey 是否删除原有表的主键	true 删除重新创建，  false  不删除原有表主键，直接创建
	 */
	public static void addPrimaryKey(String tableName,String pkFildes,Boolean dropOldPrimaryKey) {
		// Blank arguments are only logged; nothing is thrown and the table is left unchanged.
		if(StringUtil.isBlank(tableName)|| StringUtil.isBlank(pkFildes)){
			logger.error("添加表主键约束参数错误，表和字段不能为空。tableName="+tableName+",pkFildes="+pkFildes);
		}else {
			// With true, the existing key is removed first through dropPrimaryKey, which does
			// nothing when there is none.
			if(dropOldPrimaryKey){
				dropPrimaryKey(tableName);
			}			
			String sql="";
			if(DBType.sqlserver.equals(JdbcSupportDAO.dbType) || DBType.db2.equals(JdbcSupportDAO.dbType)){
				if(DBType.db2.equals(JdbcSupportDAO.dbType)){
					// pkFildes is a comma-separated list; for "ID, CODE" this builds two ALTER
					// statements, for ID and CODE, with the names trimmed of spaces.
					String[] pkFildesArray = pkFildes.split(",");
					String[] fildesSqlArray = new String[pkFildesArray.length];
					for (int i=0;i<pkFildesArray.length;i++) {
						fildesSqlArray[i]="ALTER TABLE "+tableName+" ALTER "+pkFildesArray[i].trim()+" SET NOT NULL";
					}
					JdbcSupportDAO.jdbcTemplate.batchUpdate(fildesSqlArray);//db2表主键字段必须不为空。
					// The table is reorganised through the admin_cmd procedure before the
					// constraint is added.
					JdbcSupportDAO.jdbcTemplate.execute("CALL sysproc.admin_cmd('reorg table "+tableName+"')");
				}
				// SQL Server and DB2 get a named constraint pk_ plus the table name, for example
				// pk_ORDERS for ORDERS; other databases add an unnamed primary key over the raw
				// column list.
				sql="ALTER TABLE "+tableName+" ADD constraint pk_"+tableName+" PRIMARY KEY("+pkFildes+")";
			}else {
				sql="ALTER TABLE "+tableName+" ADD PRIMARY KEY("+pkFildes+")";
			}
			JdbcSupportDAO.jdbcTemplate.execute(sql);
		}
	}
	
	/**
	 * 查询当前库已创建完的视图名称
	 */
	public static List<String> queryDbViewNames() {
		// Returns an empty list, never null, for unsupported types.
		List<String> viewNames = new ArrayList<String>();
		List<Map<String, Object>> sqlResult = new ArrayList<Map<String,Object>>();
		String viewNameSelectSql = "";
		if (DBType.mysql.equals(JdbcSupportDAO.dbType)) {
			viewNameSelectSql = "show table status where comment='view'";
		} else if (DBType.oracle.equals(JdbcSupportDAO.dbType)) {
			viewNameSelectSql = "select VIEW_NAME from user_views";
		} else if (DBType.db2.equals(JdbcSupportDAO.dbType)) {
			viewNameSelectSql = "SELECT object_name VIEW_NAME FROM dba_objects WHERE GENERATED='N' and object_type='VIEW'";
		} else if (DBType.sqlserver.equals(JdbcSupportDAO.dbType)) {
			viewNameSelectSql = "select name VIEW_NAME from sys.views";
		} else {
			logger.info("暂不支持:" + JdbcSupportDAO.dbType + "此数据库类型,无法获取视图列表");
			return viewNames;
		}
		if (DBType.mysql.equals(JdbcSupportDAO.dbType)) {//mysql 不执行视图名称查询
			sqlResult= new ArrayList<Map<String,Object>>();
			for(Map<String, Object> map:sqlResult){
				viewNames.add((String) map.get("NAME"));
			}
		} else {
			// Each query aliases its name column as VIEW_NAME, and the maps from queryForList look
			// keys up without regard to case, so the same key works for every dialect.
			sqlResult= jdbcTemplate.queryForList(viewNameSelectSql);
			for(Map<String, Object> map:sqlResult){
				viewNames.add((String) map.get("VIEW_NAME"));
			}
		}
		return viewNames;
	}
	
	/**
	 * [安全机制] 执行  List<Map<String, Object>> queryForList(String sql, Object[] args)
	 */
	public static List<Map<String, Object>> safeQuery4List(String sql, Object... args) {
		// Hands SafeUtil the call text plus alternating name and value pairs for the objects it
		// mentions; the result is cast unchecked to the declared type.
		return (List<Map<String, Object>>) SafeUtil.executeOrignal("jdbcTemplate.queryForList(sql, args)",
				"jdbcTemplate", JdbcSupportDAO.getJdbcTemplate(), "sql", sql, "args", args);
	}
	
	 /**
	 * [安全机制] 执行  <T> T  queryForObject(String sql, Class<T> requiredType)
	 */
	public static <T> T safeQuery4Object(String sql, Class<T> requiredType) {
		// Same pattern as safeQuery4List, with requiredType among the named values; the cast to T
		// is unchecked.
		return (T) SafeUtil.executeOrignal("jdbcTemplate.queryForObject(sql, requiredType)", "jdbcTemplate",
				JdbcSupportDAO.getJdbcTemplate(), "sql", sql, "requiredType", requiredType);
	}
	
	 /**
	 * [安全机制] 执行  <T> T  queryForObject(String sql, Object[] args, Class<T> requiredType)
	 */
	public static <T> T safeQuery4Object(String sql, Class<T> requiredType, Object... args) {
		// Like the two-argument form, but args is also passed as a named value for the call text.
		return (T) SafeUtil.executeOrignal("jdbcTemplate.queryForObject(sql,args, requiredType)", "jdbcTemplate",
				JdbcSupportDAO.getJdbcTemplate(), "sql", sql, "requiredType", requiredType, "args", args);
	}
	
	@PreDestroy
	public void destroy() {
		// Clearing the shared template on shutdown lets a later container create a new instance
		// without tripping the constructor check; static calls made afterwards fail.
		JdbcSupportDAO.jdbcTemplate = null;
	}

}
