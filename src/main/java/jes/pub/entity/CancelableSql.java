/*
 * Holds a SQL statement with its request key, description and user id; only ssKey has a setter, so
 * the other three are fixed once constructed.
 */
package jes.pub.entity;

public class CancelableSql {
	private String		ssKey;			// 唯一请求的key
	private String		desc;			// SQL操作描述
	private String		sql;			// sql语句
	private String		ssId;			// 用户标识
	
	public CancelableSql(String ssKey,String desc,String sql,String ssId){
		this.ssKey=ssKey;
		this.desc=desc;
		this.sql=sql;
		this.ssId=ssId;
	}

	public String getSsKey() {
		return ssKey;
	}

	public void setSsKey(String ssKey) {
		this.ssKey = ssKey;
	}

	public String getDesc() {
		return desc;
	}

	public String getSql() {
		return sql;
	}

	public String getSsId() {
		return ssId;
	}
}
