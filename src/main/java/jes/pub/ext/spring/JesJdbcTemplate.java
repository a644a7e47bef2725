/*
 * JdbcTemplate subclass that reports each result of its two overridden query methods to
 * BigResultsetMonitor. In development and test environments it replays a failed batch update row
 * by row to find the bad row. It also offers a row-capped list query. Other JdbcTemplate methods
 * keep their inherited behaviour.
 */
package jes.pub.ext.spring;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.exception.JesRuntimeException;
import jes.ioc.dao.sys.BigResultsetMonitor;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import org.apache.commons.lang.ArrayUtils;
import jes.utils.StringUtil;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchUpdateUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameterValue;

/**
 * JesJdbcTemplate 来包装原有JdbcTemplate,再返回给业务，以解决一些问题.
 */
public class JesJdbcTemplate extends JdbcTemplate {
    /**
     * queryForListTopN 允许返回的最大行数.
     */
    private static final int MAX_TOP_ROWS = 10000;

    /**
     * 使用给定的数据源构造 JesJdbcTemplate.
     * @param dataSource dataSource
     */
    public JesJdbcTemplate(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    public <T> T query(final String sql, final ResultSetExtractor<T> rse) throws DataAccessException {
        T r = super.query(sql, rse);
        // The monitor receives the extracted result only after the query completes; a query that
        // throws never reaches it.
        BigResultsetMonitor.bigResultsetMonitor(r); //大数据结果集监控
        return r;
    }

    @Override
    public <T> T query(
            PreparedStatementCreator psc, final PreparedStatementSetter pss, final ResultSetExtractor<T> rse)
            throws DataAccessException {

        T r = super.query(psc, pss, rse);
        BigResultsetMonitor.bigResultsetMonitor(r); //大数据结果集监控
        return r;
    }

    /**
     * <p>
     * Description: 批量更新;出错时,开发或测试环境下改为逐条执行以定位出错的数据.
     * </p>
     * 
     * @param sql
     *            sql
     * @param batchArgs
     *            参数
     * @param argTypes
     *            数据类型
     * @return int[]
     */
    @Override
    public int[] batchUpdate(String sql, final List<Object[]> batchArgs, final int[] argTypes) {

        int[] result;
        try {
            result = BatchUpdateUtils.executeBatchUpdate(sql, batchArgs, argTypes, this);
            return result;
        } catch (Exception e) {
            // Outside development and test the batch is not retried: the SQL and the arguments as
            // JSON are logged, and the failure is rethrown wrapped in JesRuntimeException.
            if (!JesConfig.isDevEnv() && !JesConfig.isTestEnv()) {
                logger.error("batchUpdate:sql={" + sql + "}\n batchArgs:\n" + StringUtil.jsonFromObject(batchArgs), e);
                //不是开发或测试环境时直接抛出
                throw new JesRuntimeException(e);
            } else {
                logger.warn(
                        "batchUpdate:sql={" + sql + "} 执行出错,为了解数据详情,将尝试单条插入;该操作仅供数据测试使用,生产环境不会启用本特性", e);
            }

        }
        //进行一次一次的执行
        result = new int[batchArgs.size()];
        // Replays rows in order with single updates, and i advances only after a success. For
        // example, with three rows where row 1 fails, row 0 is updated, row 1's exception is
        // rethrown, and row 2 never runs.
        for (int i = 0; i < result.length;) {
            try {
                result[i] = update(sql, batchArgs.get(i));
                i++;
            } catch (DataAccessException e1) {
                Object[] args = batchArgs.get(i);
                // SqlParameterValue wrappers are replaced by their raw values so the log shows the
                // data; this rewrites the caller's argument array in place.
                for (int j = 0; j < args.length; j++) {
                    if (args[j] instanceof SqlParameterValue) {
                        args[j] = ((SqlParameterValue) args[j]).getValue();
                    }
                }
                logger.error("batchUpdate:sql={" + sql + "},args=" + ArrayUtils.toString(args) + "", e1);
                throw e1;
            }
        }
        return result;
    }

    /**
     * <p>
     * Description: 查询前几行数据
     * </p>
     * 
     * @param n
     *            n n<=10000
     * @param sql
     *            sql
     * @param args
     *            args
     * @throws DataAccessException
     *             异常
     * @return List<Map<String, Object>> list:当使用 给定参数的静态java.sql.PreparedStatement执行此sql语句能成功返回前n条数据
     */
    public List<Map<String, Object>> queryForListTopN(int n, String sql, Object... args) throws DataAccessException {
        // Accepts 1 to 10000 rows: n = 0 or n = 10001 throws JesDebugException, while n = 10000
        // passes.
        if (n > MAX_TOP_ROWS || n < 1) {
            throw new JesDebugException("此函数不能返回超过" + MAX_TOP_ROWS + "或少于0条数据: n=" + n);
        }
        //使用结果集大小设置JdbcTemplate
        JdbcTemplate inner = new JdbcTemplate(this.getDataSource());
        // A fresh template carries the row limit so this shared instance's own maxRows is left
        // unchanged; this path also does not pass through BigResultsetMonitor.
        inner.setMaxRows(n);
        List<Map<String, Object>> r = inner.query(sql, args, (super.getColumnMapRowMapper()));
        return r;
    }

}
