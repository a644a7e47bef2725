/*
 * Wraps a raw DataSource so that connections come either straight from it or through a p6spy proxy
 * that logs SQL. transInstance keeps one shared instance. When it is handed a different raw
 * source, it closes the previous one if that is a DBCP or Druid pool and builds a fresh
 * P6DataSource. The spy flag then picks which of the two every DataSource method delegates to.
 * Because the instance is shared, each call also switches the delegate for everyone who got it
 * earlier.
 */
package jes.tools;

import com.alibaba.druid.pool.DruidDataSource;
import com.p6spy.engine.spy.P6DataSource;
import com.p6spy.engine.spy.P6SpyOptions;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * 封装DataSource，以决定是否Spy
 */
public class JesDataSourceWrapper implements DataSource {

    private DataSource orignal;
    private DataSource p6DataSource;
    /**
     * Delegate in use: either the raw source or its p6spy proxy.
     */
    private DataSource currentService;

    private JesDataSourceWrapper() {
    }

    /**
     * The only instance; transInstance always returns this one.
     */
    private static JesDataSourceWrapper jesDataSourceWrapper = new JesDataSourceWrapper();

    public static DataSource transInstance(DataSource orignal, String driverClassName, boolean doJesSqlSpy) {

        // Calling equals on the argument means orignal must not be null. On the first call the
        // cached value is null, so closeKnownDS gets null and does nothing.
        if (!orignal.equals(jesDataSourceWrapper.orignal)) {

            try {
                jesDataSourceWrapper.closeKnownDS(jesDataSourceWrapper.orignal);
            } catch (SQLException e) {
                /* Ignore */
            }

            jesDataSourceWrapper.orignal = orignal;

            // This global p6spy setting is updated only when the raw source changes, not on every
            // call.
            P6SpyOptions.getActiveInstance().setDriverlist(driverClassName);
            jesDataSourceWrapper.p6DataSource = new P6DataSource(orignal);

        }// else  cached

        // Runs on every call, so a cached source can be switched between spying and not spying
        // without being rebuilt.
        if (doJesSqlSpy) {
            jesDataSourceWrapper.currentService = jesDataSourceWrapper.p6DataSource;
        } else {
            jesDataSourceWrapper.currentService = orignal;
        }

        return jesDataSourceWrapper;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return currentService.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        currentService.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        currentService.setLoginTimeout(seconds);
    }

    public int getLoginTimeout() throws SQLException {
        return currentService.getLoginTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return currentService.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return currentService.isWrapperFor(iface);
    }

    /**
     * Each connection comes from whichever delegate the latest transInstance call selected.
     */
    public Connection getConnection() throws SQLException {
        return currentService.getConnection();
    }

    public Connection getConnection(String username, String password)
            throws SQLException {
        return currentService.getConnection(username, password);
    }


    /** 关闭已知类型（DBCP、Druid）的原始数据源 */
    public void close() throws SQLException {
        // Only the raw pool is closed; the cached p6spy proxy still points at it afterwards.
        if (orignal instanceof BasicDataSource
                || orignal instanceof DruidDataSource) {
            closeKnownDS(this.orignal);
        }
    }

    /**
     * If given DataSource is one of the knowns, close it's resources.
     * 
     * @param ds
     *            DataSource to be closed
     * @throws SQLException
     *             if error closing resources;
     */
    private void closeKnownDS(DataSource ds) throws SQLException {
        if (ds instanceof BasicDataSource) {
            ((BasicDataSource) ds).close(); //BasicDataSource should be closed
        } else if (ds instanceof DruidDataSource) {
            ((DruidDataSource) ds).close();
        }
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws, whichever delegate is in use.
        throw new SQLFeatureNotSupportedException();
    }
}
