/*
 * Component model holding a SQL statement and its positional parameters, which subclasses run
 * through the shared JDBC template to get rows as column-name maps.
 */
package jes.component;

import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;

public class SqlModel extends Model {

	private String sql;
	private Object[] ps;
	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public Object[] getPs() {
		return ps;
	}

	public void setPs(Object[] ps) {
		this.ps = ps;
	}

	/**
	 * Each call runs the query again; nothing is cached.
	 */
	protected List<Map<String,Object>> getResult(){
		return JdbcSupportDAO.getJdbcTemplate().queryForList(this.sql,this.ps);
	}
}
