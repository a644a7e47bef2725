/*
 * Base for builders that render one SQL statement for a database type.
 */
package jes.tools.sql;

import jes.pub.runtime.DBType;

public abstract  class AbstractSqlBuilder {
    protected DBType dbType;
    public AbstractSqlBuilder(DBType dbType){
        this.dbType=dbType;
    }
    public abstract String toSql();
}
