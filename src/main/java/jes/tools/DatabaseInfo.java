/*
 * Immutable holder for the connected database's type and current schema. Both values are fixed in
 * the constructor, and toString is suited to logging.
 */
package jes.tools;

import jes.pub.runtime.DBType;

/**
 * 当前连接的数据库信息: 数据库类型和当前schema (由 JdbcUtil.getDatabaseInfo 从连接元数据读取)
 */
public class DatabaseInfo {
	private final DBType dbType;
	private final String schema;

	public DatabaseInfo(DBType dbType, String schema) {
		this.dbType = dbType;
		this.schema = schema;
	}

	public DBType getDbType() {
		return dbType;
	}

	public String getSchema() {
		return schema;
	}

	@Override
	public String toString() {
		return "DatabaseInfo [dbType=" + dbType + ", schema=" + schema + "]";
	}
}
