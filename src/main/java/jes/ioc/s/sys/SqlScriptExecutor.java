/*
 * Runs stored SQL scripts, looked up by resId, ssId and forWhat, against either the default
 * JdbcTemplate or a named data source. getSqlList loads the script through JesScriptService,
 * passes it with the context through StringUtil.makeTruthString, and splits the result into
 * statements. executeSql then runs those statements one at a time and stops at the first one that
 * fails. Errors are rethrown after the lookup keys and the context are logged.
 */
package jes.ioc.s.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.exception.JesRuntimeException;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.MuliDatasourceService;
import jes.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SqlScriptExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(SqlScriptExecutor.class);

	@Autowired
	private JesScriptService jesScriptService;
	@Autowired
	private MuliDatasourceService muliDatasourceService;
	
	/**
	 * Uses the JdbcTemplate from JdbcSupportDAO when no data source name is given.
	 */
	public void exec(String ssId, String forWhat, String resId,
			Map<String, String> context) throws Exception {
		exec(JdbcSupportDAO.getJdbcTemplate(), ssId, forWhat, resId, context);
	}
	
	/**
	 * dsName is resolved to a JdbcTemplate by MuliDatasourceService before the shared statement
	 * loop runs.
	 */
	public void exec(String dsName, String ssId, String forWhat, String resId,
			Map<String, String> context) throws Exception {
		// getSqlList runs before the try, so lookup or template failures propagate without the
		// context being logged here.
		List<String> sqlList = getSqlList(ssId, forWhat, resId, context);
		try {
			executeSql(dsName, sqlList);
		} catch (Exception e) {
			logger.error("exec(String, String, String, String, Map<String,String>) - ssId={}, forWhat={}, resId={} cotext="+StringUtil.jsonFromObject(context), ssId,  forWhat, resId);
			throw e;
		}
	}
	
	public void exec(JdbcTemplate jdbcTemplate, String ssId, String forWhat, String resId,
			Map<String, String> context) throws Exception {
		List<String> sqlList = getSqlList(ssId, forWhat, resId, context);
		try {
			executeSql(jdbcTemplate, sqlList);
		} catch (Exception e) {
			logger.error("exec(String, String, String, String, Map<String,String>) - ssId={}, forWhat={}, resId={} cotext="+StringUtil.jsonFromObject(context), ssId,  forWhat, resId);
			throw e;
		}
	}
	
	private void executeSql(String dsName, List<String> sqlList) throws Exception {
		JdbcTemplate jdbcTemplate = muliDatasourceService.getJdbcTemplate(dsName);
		executeSql(jdbcTemplate, sqlList);
	}
	
	/**
	 * i advances only after a successful execute, so the first failure ends the loop. Earlier
	 * statements have already been sent, and the 1-based position of the failed statement is
	 * reported in the JesRuntimeException.
	 */
	private void executeSql(JdbcTemplate jdbcTemplate, List<String> sqlList) throws Exception {
		for (int i = 0; i < sqlList.size();) {
			String sql = sqlList.get(i);
			
			// Each statement is trimmed and loses one trailing ';' before being sent to the JDBC
			// driver.
			sql = sql.trim();
			if (StringUtil.isNotBlank(sql)) {
				if (sql.endsWith(";")) {
					sql = sql.substring(0, sql.length() - 1);
				}
			}
			logger.debug("execute sql:[{" + sql + "}]");
			try {
				jdbcTemplate.execute(sql);
				i++;
			} catch (Exception e) {
				logger.error("execute sql:[{" + sql + "}] failed,exception",e);
				throw new JesRuntimeException("第["+(i+1)+"]个sql["+sql+"]执行异常" + StringUtil.getErrorStackString(e));
			}
		}
	}

	/**
	 * Returns an empty list when no script content is found, so exec then runs nothing.
	 */
	public List<String> getSqlList(String ssId, String forWhat, String resId,
			Map<String, String> context) {
		String sqlTemplate = jesScriptService.getScriptContent(resId, ssId, forWhat);
		if (StringUtil.isBlank(sqlTemplate)) {
			return new ArrayList<String>();
		}
		String sqls = StringUtil.makeTruthString(sqlTemplate, context);

		if (StringUtil.isNotBlank(sqls)) {
			// The final ';' is dropped up front, so a script that ends "b;" still yields "b" as
			// its last statement.
			if (sqls.endsWith(";")) {
				sqls = sqls.substring(0, sqls.length() - 1);
			}
		}
		List<String> sqlList = new ArrayList<String>();
		char[] sqlsCharArray = sqls.toCharArray();
		StringBuffer sql = new StringBuffer();
		// Only a ';' directly followed by a line break ends a statement. "a;\nb" becomes
		// ["a","b"], while a ';' inside a line such as 'x;y' stays part of the statement. With
		// "\r\n", the '\n' after the skipped '\r' starts the next statement and is later trimmed
		// away.
		for (int i = 0; i < sqlsCharArray.length; i++) {
			char c = sqlsCharArray[i]; // 当前位置的字符
			if (';' == c && i + 1 < sqlsCharArray.length) { // 如果字符是;则判断下一位是否是换行符
				char nextChar = sqlsCharArray[i + 1];
				if ('\r' == nextChar || '\n' == nextChar) { // 当前为;下一位是换行符，则断定;为一个sql语句的结束
					sqlList.add(sql.toString());
					sql = new StringBuffer();
					continue;
				}
			}
			if (('\r' == c || '\n' == c) && i > 0) { // 发现当前位是换行符时
				char prevChar = sqlsCharArray[i - 1]; // 取前一个字符
				if (';' == prevChar) { // 判断前一个字符是否是;
					continue; // 如果是则丢弃这个换行符
				}
			}
			sql.append(c); // 真实的字符，当成sql内部的字符存在
		}
		// Trailing text after the last split is kept unless it is blank.
		if (StringUtil.isNotBlank(sql.toString())) {
			sqlList.add(sql.toString());
		}
		return sqlList;
	}
	
}
