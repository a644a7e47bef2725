/*
 * Creates and caches named DataSources described by rows of jes_datasource, and hands out
 * JdbcTemplates over them. On the first request for a name the row is read: type JDBC builds a
 * Druid pool with a decrypted password, and any other type looks up NAME_OR_URL through JNDI.
 * Cached sources are closed by reset(dsName) or when the bean is destroyed. The per-thread choice
 * is stored as an attribute of the current Login, so setThreadJdbcTemplate needs a Login on the
 * thread.
 */
package jes.subsystem.s;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;
import javax.sql.DataSource;

import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.LoginManager;
import jes.utils.EncryptUtil;
import jes.utils.JndiUtil;
import jes.utils.StringUtil;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MuliDatasourceService {

	/**
	 * Evaluates to "THREAD_DSNAME_MuliDatasourceService".
	 */
	private static final String LOGIN_ATTR_KEY4THREAD_DS_NAME = "THREAD_DSNAME_"
			+ MuliDatasourceService.class.getSimpleName();
	private static final Logger logger = LoggerFactory
			.getLogger(MuliDatasourceService.class);

	/**
	 * Creation is serialised by the synchronized getDataSource, and the concurrent map lets reset
	 * iterate while other threads read.
	 */
	private Map<String, DataSource> dsMap = new ConcurrentHashMap<String, DataSource>();

	@PreDestroy
	public void reset() {
		// Closes every cached source but leaves the entries in the map.
		for (String k : dsMap.keySet()) {
			close(dsMap.get(k));
		}
	}

	private void close(DataSource dataSource) {
		// Only Druid and DBCP pools are closed; other sources, such as ones from JNDI, are left to
		// whoever owns them.
		if (dataSource != null && dataSource instanceof DruidDataSource) {
			DruidDataSource ds = (DruidDataSource) dataSource;
			ds.close();
		}
		if (dataSource instanceof BasicDataSource) {
			BasicDataSource ds = (BasicDataSource) dataSource;
			try {
				ds.close();
			} catch (SQLException e) {
			}
		}
		if (dataSource instanceof DruidDataSource) {
			DruidDataSource ds = (DruidDataSource) dataSource;
			ds.close();
		}
	}

	public void reset(String dsName) {
		// For an unknown name, close receives null and does nothing, and remove is a no-op.
		close(dsMap.get(dsName));
		dsMap.remove(dsName);
	}

	public JdbcTemplate getJdbcTemplate(String dsName) {
		DataSource ds = getDataSource(dsName);
		// A null source is logged and turned into JesDebugException. Each call wraps the cached
		// source in a new JdbcTemplate.
		if (ds == null) {
			logger.error("获取[{}]数据源异常", dsName);
			throw new JesDebugException("获取[" + dsName + "]数据源异常");
		}
		return new JdbcTemplate(ds);
	}

	public JdbcTemplate setThreadJdbcTemplate(String dsName) {
		// The name stays on the Login, so later code on the same login can use it.
		LoginManager.getLogin().setAttribute(LOGIN_ATTR_KEY4THREAD_DS_NAME,
				dsName);
		return getThreadJdbcTemplate();
	}

	private JdbcTemplate getThreadJdbcTemplate() {
		return getJdbcTemplate((String) LoginManager.getLogin().getAttribute(
				LOGIN_ATTR_KEY4THREAD_DS_NAME));
	}

	/**
	 * Synchronized so two threads asking for the same uncached name do not each build a pool.
	 */
	private synchronized DataSource getDataSource(String dsName) {
		DataSource dataSource = dsMap.get(dsName);
		if (dataSource == null) {
			Map<String, Object> map = JdbcSupportDAO
					.getJdbcTemplate()
					.queryForMap(
							"SELECT SS_ID,DS_TYPE,NAME_OR_URL,DRIVER_NAME,JDBC_USERNAME,JDBC_PASSWORD,VALID_TABLE,INITIAL_SIZE,MAX_ACTIVE,MAX_WAIT FROM jes_datasource WHERE DS_NAME=?",
							dsName);
			if (map == null) {
				logger.error("[{}]数据库信息未配置", dsName);
				throw new JesMetaDataDefineException("[" + dsName + "]数据库信息未配置");
			}
			if ("JDBC".equals(map.get("DS_TYPE"))) {
				// The stored JDBC_PASSWORD is decrypted with EncryptUtil before it reaches the
				// pool.
				dataSource = getInstance((String) map.get("DRIVER_NAME"),
						(String) map.get("NAME_OR_URL"),
						(String) map.get("JDBC_USERNAME"),
						EncryptUtil.decrypt((String) map.get("JDBC_PASSWORD")),
						(String) map.get("VALID_TABLE"),
						(String) map.get("INITIAL_SIZE"),
						(String) map.get("MAX_ACTIVE"),
						(String) map.get("MAX_WAIT"));
			} else {
				dataSource = getInstance((String) map.get("NAME_OR_URL"));
			}
			// A null lookup is not cached, so the next call retries.
			if (dataSource != null)
				dsMap.put(dsName, dataSource);
		}
		return dataSource;
	}

	private DataSource getInstance(String driver, String url, String user,
			String password, String validTable, String initialSize,
			String maxActive, String maxWait) {
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(driver);
		dataSource.setUrl(url);
		dataSource.setUsername(user);
		dataSource.setPassword(password);

		// Blank settings fall back to 5 initial connections, 20 active and a 60000 ms wait.
		// Non-numeric text makes Integer.parseInt throw NumberFormatException.
		if (StringUtil.isBlank(initialSize)) {
			dataSource.setInitialSize(5);
		} else {
			dataSource.setInitialSize(Integer.parseInt(initialSize));
		}
		if (StringUtil.isBlank(maxActive)) {
			dataSource.setMaxActive(20);
		} else {
			dataSource.setMaxActive(Integer.parseInt(maxActive));
		}
		if (StringUtil.isBlank(maxWait)) {
			dataSource.setMaxWait(60000L);
		} else {
			dataSource.setMaxWait(Integer.parseInt(maxWait));
		}
		// 每30秒运行一次空闲连接回收器
		dataSource.setTimeBetweenEvictionRunsMillis(30000);
		// Idle connections older than 180000 ms (3 minutes) become evictable, checked every 30000
		// ms.
		dataSource.setMinEvictableIdleTimeMillis(180000);
		// Idle validation runs only when VALID_TABLE is set; "dual" gives the query "select * from
		// dual".
		if (StringUtil.isNotBlank(validTable)) {
			dataSource.setTestWhileIdle(true);
			// 检查连接是否有效，应在数据库服务器端限制该用户的权限
			dataSource.setValidationQuery("select * from " + validTable);
		}
		dataSource.setTestOnBorrow(false);
		// 申请／归还的时候不做有效性验证
		dataSource.setTestOnReturn(false);
		// 不启用PreparedStatement缓存功能
		dataSource.setPoolPreparedStatements(false);
		// 为连接池的大小,当小于或等于0时将会关闭此功能。如果不开启则设置为-1
		dataSource.setMaxOpenPreparedStatements(-1);
		// 为单个连接上面设置缓存PreparedStatement的数量
		dataSource.setMaxPoolPreparedStatementPerConnectionSize(-1);
		// 关闭超时未归还连接的自动回收
		dataSource.setRemoveAbandoned(false);
		return dataSource;
	}

	private DataSource getInstance(String jndi) {
		// The JNDI result is returned as is, null included.
		DataSource dataSource = JndiUtil.getDataSource(jndi);
		if (dataSource != null) {
			return dataSource;
		}
		return null;
	}

}
