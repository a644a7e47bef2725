/*
 * Reads every row of a fixed SQL query and puts it into a WorkArea as a column-name-to-value map,
 * all within one productAll call. The query runs on a JdbcTemplate built from the data source
 * given to setDataSource, or on the one from JdbcSupportDAO if none was set. The call returns the
 * number of rows read.
 */
package jes.tools.workshop.helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.workshop.IProducer4SingleCall;
import jes.tools.workshop.WorkArea;

import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.ResultSetExtractor;

public class SimpleSelectSqlProducer implements IProducer4SingleCall<Map<String, Object>> {
	protected String sql;
	protected DataSource dataSource;

	public SimpleSelectSqlProducer(String sql){
		this.sql = sql;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void init(int index){}

	@Override
	public void destory(){}

	@Override
	public long productAll(final WorkArea<Map<String, Object>> workArea) {
		final ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();

		JdbcTemplate jdbcTemplate ;
		if(dataSource == null){
			jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		}else{
			jdbcTemplate = new JdbcTemplate(dataSource);
		}

		return jdbcTemplate.query(new PreparedStatementCreator(){
			@Override
			public PreparedStatement createPreparedStatement( final Connection con )throws SQLException{
				// A forward-only, read-only cursor with a fetch size of 5000 asks the driver to
				// hand rows over in batches.
				PreparedStatement ps = con.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
				ps.setFetchSize(5000);
				return ps;
			}
		}, new ResultSetExtractor<Long>() {
			@Override
			public Long  extractData(ResultSet rs) throws SQLException {
				long rowCount = 0;
				while (rs.next()) {
					// The row is counted before put, so a row whose put is interrupted is still in
					// the returned count.
					rowCount++;
					try {
						workArea.put(rowMapper.mapRow(rs, 0));
					} catch (SQLException e) {
						throw e;
					} catch (InterruptedException e) {
						//wait interrupted
						Thread.currentThread().interrupt();
						// An interrupt stops the read: the flag is restored and the count so far
						// is returned.
						break;
					}
				}
				return rowCount;
			}
		});
	}
}
