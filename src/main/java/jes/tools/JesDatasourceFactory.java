/*
 * Builds the application's DataSource from bean-style settings. getInstance first records the
 * database type, judged from the driver class name, in JdbcSupportDAO. It then prefers a JNDI
 * lookup. Otherwise it tests the connection settings and creates a Druid pool if the test succeeds
 * or a DBCP pool if it fails. Settings are applied to the pool by reflection, and the result is
 * wrapped so that a url ending in ";spy" turns on p6spy SQL logging. The setters, especially
 * setUrl, must run before getInstance, because the spy flag and the cleaned url are fixed there.
 */
package jes.tools;

import com.alibaba.druid.pool.DruidDataSource;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.DBType;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.BeanUtil;
import jes.utils.JndiUtil;
import jes.utils.StringUtil;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * 创建数据源：按驱动类名确定数据库类型，优先使用JNDI；
 * url以";spy"结尾时，返回的数据源通过p6spy输出SQL
 */
public class JesDatasourceFactory {

    /**
     * Suffix that turns on SQL spying and is stripped before the url reaches the driver.
     */
    public static final String SPY_FLAG = ";spy";

    private static final Logger logger = Logger
            .getLogger(JesDatasourceFactory.class);

    public DataSource getInstance() {
        DataSource orignal = getInstanceOrignal();

        // Even a source found through JNDI goes through the wrapper, so spying also applies to it.
        return JesDataSourceWrapper.transInstance(orignal, driverClassName, doJesSqlSpy);
    }

    /** 按配置创建未封装的数据源 */
    private DataSource getInstanceOrignal() {
        // An empty driver name, like an unknown one, falls back to oracle after logging an error.
        if (StringUtil.isEmpty(driverClassName)) {

            logger.error("不能从驱动类名获取数据库类型 - driverClassName=" + driverClassName, null);
            JdbcSupportDAO.initDbType(DBType.oracle);

        } else if (driverClassName.indexOf("Oracle") != -1 || driverClassName.indexOf("dm") != -1) {
            JdbcSupportDAO.initDbType(DBType.oracle);
        } else if (driverClassName.indexOf("mysql") != -1) {
            JdbcSupportDAO.initDbType(DBType.mysql);

            // Only logs a warning; the url is not changed.
            if (url != null && !url.contains("rewriteBatchedStatements=true")) {
                logger.warn(StringUtil
                        .toString(
                                " Mysql-jdbc.url 不使用rewriteBatchedStatements=true 可能造成不能正确批量sql操作。[{0}]",
                                url));
            }

        } else if (driverClassName.indexOf("DB2") != -1) {
            JdbcSupportDAO.initDbType(DBType.db2);
        } else if (driverClassName.indexOf("teradata") != -1) {
            JdbcSupportDAO.initDbType(DBType.teradata);
        } else if (driverClassName.indexOf("sqlserver") != -1) {
            JdbcSupportDAO.initDbType(DBType.sqlserver);
        } else if (driverClassName.indexOf("sqlite") != -1) {
            JdbcSupportDAO.initDbType(DBType.sqlite);
        } else {
            logger.error("不能从驱动类名获取数据库类型 - driverClassName="
                    + driverClassName, null);
            JdbcSupportDAO.initDbType(DBType.oracle);
        }

        DataSource dataSource = null;

        // 先从JNDI获取
        if (!StringUtil.isEmpty(jndi)) {
            dataSource = JndiUtil.getDataSource(jndi);

            if (dataSource != null) {
                return dataSource;
            }
        }

        // Opens and closes a real connection here, so building a pool costs one test connection
        // first.
        boolean useDruid = testConnectionParameters();


        if (useDruid) {
            DruidDataSource druidDataSource = new DruidDataSource();
            try {
                // A failure to set the stat filter is ignored, and the Druid pool is still used.
                druidDataSource.setFilters("stat");
            } catch (SQLException e) {
                /* */
            }
            dataSource = druidDataSource;
        } else {
            dataSource = new BasicDataSource();
        }

        // 自定义属性
        if (properties == null) {
            properties = new HashMap<String, String>();
        }
        if (properties != null) {
            // The four connection settings are written into the same map, replacing any entries
            // with these keys, so they go through the same reflection loop as the custom
            // properties.
            properties.put("driverClassName", driverClassName);
            properties.put("url", url);

            properties.put("username", username);
            properties.put("password", password);

            // Each key is applied on its own; a failure is logged and the remaining keys are still
            // applied.
            for (String key : properties.keySet()) {
                try {
                    PropertyDescriptor pd = BeanUtil.getPropertyDescriptor(
                            dataSource.getClass(), key);// 若找不到该属性名，此处会报异常

                    Method m = pd.getWriteMethod();
                    Class<?> c = m.getParameterTypes()[0];

                    // The setter's parameter type decides the conversion. String and boolean
                    // setters get the text or Boolean.parseBoolean of it; every other type gets
                    // Integer.parseInt. For example, "20" for an int setter gives 20, while a long
                    // or non-numeric target fails and is only logged.
                    if (c.equals(String.class)) {
                        m.invoke(dataSource, properties.get(key));
                    } else if (c.equals(boolean.class)) {
                        m.invoke(dataSource,
                                Boolean.parseBoolean(properties.get(key)));
                    } else {
                        m.invoke(dataSource,
                                Integer.parseInt(properties.get(key)));
                    }

                } catch (Exception e) {
                    logger.warn("JesDatasourceFactory.getInstance", e);
                }

            }
        }

        return dataSource;
    }

    /**
     * @return 连接测试成功返回true（使用Druid），否则返回false（使用DBCP）
     */
    public boolean testConnectionParameters() {
        // 测试参数
        Connection cn = null;

        try {
            Class.forName(driverClassName);
            // url4spy is applied again here; it has no effect on a url already cleaned by setUrl.
            cn = DriverManager.getConnection(url4spy(url), username, password);
        } catch (Exception e) {
            logger.error(
                    "配置数据库连接参数时出现的异常：testConnectionParameters() - driverClassName="
                            + driverClassName + ", url=" + url + ", username="
                            + username, e);

            // Any failure, including a missing driver class or refused credentials, selects DBCP
            // instead of failing the build.
            return false; //配置错误，使用DBCP
        } finally {
            if (cn != null) {
                try {
                    cn.close();
                } catch (SQLException e) {
                }
            }
        }

        return true;
    }
    private String driverClassName = null;
    private String url = null;

    /**
     * Held in a static field, so getUsername can be called without an instance and returns the
     * last value set through any factory.
     */
    private static String username = null;
    private String password = null;
    private String jndi = null;
    private Map<String, String> properties = null;
    private boolean doJesSqlSpy = false;

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    public void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    public void setUrl(String url) {

        // 替换应用存储路径占位符
        if (url != null) {
            // Replaces the application storage path placeholder, so it depends on
            // JesContextLoaderListener having a path by the time this setter runs.
            url = url.replace("WEB-APPPATH", JesContextLoaderListener.getAppStorePath());
        }


        if (url != null && url.endsWith(SPY_FLAG)) { //判断p6spy
            doJesSqlSpy = true;
        } else
            doJesSqlSpy = false;

        this.url = url4spy(url);
    }

    public static String url4spy(String url) {
        if (url != null && url.endsWith(SPY_FLAG)) { //判断p6spy
            // The suffix test runs before the trim, so trailing spaces after ";spy" keep the
            // suffix from being recognised. Stripping removes exactly the length of SPY_FLAG.
            url = url.trim();
            return url.substring(0, url.length() - SPY_FLAG.length());
        } else
            return url;
    }


    public void setUsername(String username) {
        this.username = username;
    }

    public static String getUsername() {

            return username;

    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    /**
     * Builds a plain DBCP pool from the properties map only. The database type is not detected,
     * JNDI is not tried, the result is not wrapped, and driver, url and credentials are set only
     * if the map itself contains them.
     */
    public DataSource getInstance2() {
        DataSource dataSource = null;
        BasicDataSource source = new BasicDataSource();
        dataSource = source;

        // 自定义属性
        if (properties != null) {
            for (String key : properties.keySet()) {
                try {
                    PropertyDescriptor pd = BeanUtil.getPropertyDescriptor(
                            source.getClass(), key);// 若找不到该属性名，此处会报异常

                    Method m = pd.getWriteMethod();
                    Class<?> c = m.getParameterTypes()[0];

                    if (c.equals(String.class)) {
                        m.invoke(source, properties.get(key));
                    } else if (c.equals(boolean.class)) {
                        m.invoke(source,
                                Boolean.parseBoolean(properties.get(key)));
                    } else {
                        m.invoke(source,
                                Integer.parseInt(properties.get(key)));
                    }

                } catch (Exception e) {
                    logger.warn("JesDatasourceFactory.getInstance", e);
                }

            }
        }

        return dataSource;
    }

}
