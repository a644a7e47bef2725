/*
 * Contract for handing back an underlying MyBatis SqlSource through getOriginal.
 */
package jes.mybatis.ext.pagehelper.orderbyhelper.sqlsource;

import org.apache.ibatis.mapping.SqlSource;

public interface OrderBySqlSource {
    /**
     * 获取原始的sqlSource
     */
    SqlSource getOriginal();
}
