/*
 * Loads every row of jes_config and jes_ss_config into one key/value map on a background thread
 * and passes it to JesConfig.init. Spring injects the DataSource through setDataSourceAutowired.
 * JdbcDaoSupport then builds its JdbcTemplate and calls initTemplateConfig, which starts the
 * loader.
 */
package jes.pub.runtime.dao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.stereotype.Service;

/**
 * JesConfig配置表的配置项读取工具, 导入不同库的同名参数.
 */
@Service
public class SystemConfigDAO extends JdbcDaoSupport {
	/**
	 * jes_config和jes_ss_config合并读取SQL.
	 */
	private final static String configSql = "SELECT '' AS SS_ID, ITEM_ID,ITEM_VALUE FROM jes_config UNION ALL "
			+ "SELECT SS_ID,ITEM_ID,ITEM_VALUE from jes_ss_config ";
	private static final Logger logger = Logger
			.getLogger(SystemConfigDAO.class);

	@Autowired
	JdbcSupportDAO jdbcSupportDAO;
	
	@Autowired
	private void setDataSourceAutowired(DataSource dataSource) {
		super.setDataSource(dataSource);
	}

	@Override
	protected void initTemplateConfig() {
		super.initTemplateConfig();
		initJesConfig();
	}

	public void initJesConfig() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						List<Map<String, Object>> items = getJdbcTemplate()
								.queryForList(configSql);
						HashMap<String, String> configMap = new HashMap<String, String>();
						Iterator<Map<String, Object>> i = items.iterator();
						while (i.hasNext()) {
							Map<String, Object> item = i.next();
							// Rows whose SS_ID counts as empty keep the bare ITEM_ID as key. Other
							// rows are prefixed, so SS_ID ab with ITEM_ID x gives ab.x. A later
							// row with the same key overwrites an earlier one.
							String key = StringUtil.isEmpty(item.get("SS_ID")) ? (String) item.get("ITEM_ID")
									: (String) item.get("SS_ID") + "." + (String) item.get("ITEM_ID");
						 
							String value = (String) item.get("ITEM_VALUE");
							configMap.put(key, StringUtil.nvl(value));
						}
						JesConfig.init(configMap);
						// A successful load ends the thread. An exception falls through to the
						// 20-second sleep, and the while loop retries until one full read
						// succeeds, even when the sleep is interrupted.
						return;
					} catch (Exception e) {
						logger.error("初始化Jesconfig失败,20秒后系统会进行重试.", e);
						try {
							Thread.sleep(20*1000);
						} catch (InterruptedException e1) {}
					}
				}
			}
		});
		t.start();
	}
}
