/*
 * Counts owl_logger rows for one job and data date whose run_status is exactly 'success'; zero
 * means no such run.
 */
package jes.subsystem.dao;

import jes.pub.entity.OwlLoggerKey;

import org.apache.ibatis.annotations.Select;

public interface OwlLoggerDao {
    @Select("select count(*) from owl_logger where job_id=#{jobId,jdbcType=VARCHAR} and data_date=#{dataDate,jdbcType=VARCHAR} and run_status='success'")
    public int getSuccessCount(OwlLoggerKey key);
}
