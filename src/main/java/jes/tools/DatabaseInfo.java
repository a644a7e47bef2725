package jes.tools;

import jes.pub.runtime.DBType;

/**
 * 当前连接的数据库信息: 数据库类型和当前schema (由 JdbcUtil.getDatabaseInfo 从连接元数据读取)
 */
public class DatabaseInfo {
	private DBType dbType;
	private String schema;

	public DatabaseInfo() {
	}

	public DatabaseInfo(DBType dbType, String schema) {
		this.dbType = dbType;
		this.schema = schema;
	}

	public DBType getDbType() {
		return dbType;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	@Override
	public String toString() {
		return "DatabaseInfo [dbType=" + dbType + ", schema=" + schema + "]";
	}
}
