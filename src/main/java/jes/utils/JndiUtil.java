package jes.utils;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jndi.JndiTemplate;

/**
 * JNDI 查找
 */
public class JndiUtil {
	private static final Logger logger = Logger.getLogger(JndiUtil.class);
	private static final String ENV_PREFIX = "java:comp/env/";

	private JndiUtil() {
	}

	/**
	 * 从 JNDI 查找数据源, 先按原名, 再按 java:comp/env/ 下的名字; 找不到返回 null
	 */
	public static DataSource getDataSource(String jndiName) {
		JndiTemplate jndi = new JndiTemplate();
		try {
			return jndi.lookup(jndiName, DataSource.class);
		} catch (NamingException e) {
			// The java:comp/env/ retry happens only for bare names. The warning logs the first
			// lookup's exception.
			if (!jndiName.startsWith(ENV_PREFIX)) {
				try {
					return jndi.lookup(ENV_PREFIX + jndiName, DataSource.class);
				} catch (NamingException e2) {
					// 下面统一记录
				}
			}
			logger.warn("JNDI数据源查找失败 - jndiName=" + jndiName, e);
			return null;
		}
	}
}
