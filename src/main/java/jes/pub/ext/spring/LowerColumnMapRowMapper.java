/*
 * Row mapper that builds row maps like ColumnMapRowMapper, but keyed by lower-cased column names.
 */
package jes.pub.ext.spring;

import org.springframework.jdbc.core.ColumnMapRowMapper;

/**
 * <p>
 * <b>LowerColumnMapRowMapper</b> 将数据库的字段名转为小写 .
 * </p>
 */
public class LowerColumnMapRowMapper extends ColumnMapRowMapper {

    @Override
    protected String getColumnKey(String columnName) {
        return columnName.toLowerCase();
    }

}
