/*
 * Stores rows of jes_djob_instance through MyBatis annotated SQL, each row naming one run of a job
 * by DATA_DATE, DJOB_ID, SS_ID and RUNNING_PARAMS together. DjobInstanceKey holds those four for
 * delete and select. The remaining columns track checks, retries, lock group state, planned and
 * actual servers, run times, status and log. Counters and priority are bound as DECIMAL,
 * FEEBACK_FLAG as CHAR and the rest as VARCHAR. Extra queries are inherited from
 * DjobInstanceMapperDAO.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.subsystem.daoX.DjobInstanceMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DjobInstanceMapper extends DjobInstanceMapperDAO {
    /**
     * RUNNING_PARAMS is part of the key and compared with =, so a row whose parameters are NULL in
     * the table is never matched here. The same date and job run with different parameters are
     * separate rows.
     */
    @Delete({
        "delete from jes_djob_instance",
        "where DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and DJOB_ID = #{djobId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DjobInstanceKey key);

    /**
     * Writes twenty-one columns, PLAN_START last. The DECIMAL bindings for checkTimes,
     * runningRetryTimes, djobPriority and planRetryTimes let a null counter go in as a typed NULL.
     */
    @Insert({
        "insert into jes_djob_instance (DATA_DATE, DJOB_ID, ",
        "SS_ID, RUNNING_PARAMS, ",
        "CHECK_TIMES, FIRST_CHECK_TIME, ",
        "LAST_CHECK_TIME, FEEBACK_FLAG, ",
        "RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, ",
        "PLAN_SERVER, ISSUED_USER, ",
        "ISSUED_DATE, DJOB_PRIORITY, ",
        "RUNNING_SERVER, RUNNING_START, ",
        "RUNNING_END, RUN_STATUS, ",
        "RUNNING_LOG, PLAN_RETRY_TIMES,PLAN_START)",
        "values (#{dataDate,jdbcType=VARCHAR}, #{djobId,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{runningParams,jdbcType=VARCHAR}, ",
        "#{checkTimes,jdbcType=DECIMAL}, #{firstCheckTime,jdbcType=VARCHAR}, ",
        "#{lastCheckTime,jdbcType=VARCHAR}, #{feebackFlag,jdbcType=CHAR}, ",
        "#{runningRetryTimes,jdbcType=DECIMAL}, #{lockGroupStatus,jdbcType=VARCHAR}, ",
        "#{planServer,jdbcType=VARCHAR}, #{issuedUser,jdbcType=VARCHAR}, ",
        "#{issuedDate,jdbcType=VARCHAR}, #{djobPriority,jdbcType=DECIMAL}, ",
        "#{runningServer,jdbcType=VARCHAR}, #{runningStart,jdbcType=VARCHAR}, ",
        "#{runningEnd,jdbcType=VARCHAR}, #{runStatus,jdbcType=VARCHAR}, ",
        "#{runningLog,jdbcType=VARCHAR}, #{planRetryTimes,jdbcType=DECIMAL},#{planStart,jdbcType=VARCHAR})"
    })
    int insert(DjobInstance record);

    int insertSelective(DjobInstance record);

    /**
     * Returns null when no row has all four key values; the twenty selected columns go through
     * BaseResultMap.
     */
    @Select({
        "select",
        "DATA_DATE, DJOB_ID, SS_ID, RUNNING_PARAMS, CHECK_TIMES, FIRST_CHECK_TIME, LAST_CHECK_TIME, ",
        "FEEBACK_FLAG, RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, PLAN_SERVER, ISSUED_USER, ",
        "ISSUED_DATE, DJOB_PRIORITY, RUNNING_SERVER, RUNNING_START, RUNNING_END, RUN_STATUS, ",
        "RUNNING_LOG, PLAN_RETRY_TIMES",
        "from jes_djob_instance",
        "where DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and DJOB_ID = #{djobId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DjobInstance selectByPrimaryKey(DjobInstanceKey key);

    int updateByPrimaryKeySelective(DjobInstance record);

    /**
     * Rewrites the sixteen non-key columns listed, so fields not set on the record become NULL,
     * while PLAN_START keeps what the insert stored. The count is 0 when the key has no row.
     */
    @Update({
        "update jes_djob_instance",
        "set CHECK_TIMES = #{checkTimes,jdbcType=DECIMAL},",
          "FIRST_CHECK_TIME = #{firstCheckTime,jdbcType=VARCHAR},",
          "LAST_CHECK_TIME = #{lastCheckTime,jdbcType=VARCHAR},",
          "FEEBACK_FLAG = #{feebackFlag,jdbcType=CHAR},",
          "RUNNING_RETRY_TIMES = #{runningRetryTimes,jdbcType=DECIMAL},",
          "LOCK_GROUP_STATUS = #{lockGroupStatus,jdbcType=VARCHAR},",
          "PLAN_SERVER = #{planServer,jdbcType=VARCHAR},",
          "ISSUED_USER = #{issuedUser,jdbcType=VARCHAR},",
          "ISSUED_DATE = #{issuedDate,jdbcType=VARCHAR},",
          "DJOB_PRIORITY = #{djobPriority,jdbcType=DECIMAL},",
          "RUNNING_SERVER = #{runningServer,jdbcType=VARCHAR},",
          "RUNNING_START = #{runningStart,jdbcType=VARCHAR},",
          "RUNNING_END = #{runningEnd,jdbcType=VARCHAR},",
          "RUN_STATUS = #{runStatus,jdbcType=VARCHAR},",
          "RUNNING_LOG = #{runningLog,jdbcType=VARCHAR},",
          "PLAN_RETRY_TIMES = #{planRetryTimes,jdbcType=DECIMAL}",
        "where DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and DJOB_ID = #{djobId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and RUNNING_PARAMS = #{runningParams,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DjobInstance record);
}
