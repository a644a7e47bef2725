/*
 * Maps jes_djob_reg rows, one per DJOB_ID, to DjobReg through MyBatis annotated SQL. A row ties a
 * job to its lock group, dependency flag and timeout, SS_ID, CLASS_NAME, parameters, priority,
 * retry count, server and scheduler config. Besides single-row insert, select, update and delete,
 * the mapper updates the run statistics columns on their own. Further queries are inherited from
 * DjobRegMapperDAO.
 */
package jes.subsystem.dao;

import jes.pub.entity.DjobReg;
import jes.subsystem.daoX.DjobRegMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DjobRegMapper extends DjobRegMapperDAO {
    @Delete({
        "delete from jes_djob_reg",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String djobId);

    @Insert({
        "insert into jes_djob_reg (DJOB_ID, LOCK_GROUP, ",
        "DEPEND_FLAG, DEPEND_TIMEOUT, ",
        "SS_ID, CLASS_NAME, ",
        "DJOB_DESC, DJOB_PARAMS, ",
        "DJOB_PRIORITY, RETRY_TIMES, ",
        "SERVER_NAME, SCHEDULER_CONFIG)",
        "values (#{djobId,jdbcType=VARCHAR}, #{lockGroup,jdbcType=VARCHAR}, ",
        "#{dependFlag,jdbcType=CHAR}, #{dependTimeout,jdbcType=DECIMAL}, ",
        "#{ssId,jdbcType=VARCHAR}, #{className,jdbcType=VARCHAR}, ",
        "#{djobDesc,jdbcType=VARCHAR}, #{djobParams,jdbcType=VARCHAR}, ",
        "#{djobPriority,jdbcType=DECIMAL}, #{retryTimes,jdbcType=DECIMAL}, ",
        "#{serverName,jdbcType=VARCHAR}, #{schedulerConfig,jdbcType=VARCHAR})"
    })
    int insert(DjobReg record);

    int insertSelective(DjobReg record);

    /**
     * Returns null when DJOB_ID has no row. AVG_RUN_SECONDS and ALL_RUN_TIMES are absent from the
     * column list, so they are not read here.
     */
    @Select({
        "select",
        "DJOB_ID, LOCK_GROUP, DEPEND_FLAG, DEPEND_TIMEOUT, SS_ID, CLASS_NAME, DJOB_DESC, ",
        "DJOB_PARAMS, DJOB_PRIORITY, RETRY_TIMES, SERVER_NAME, SCHEDULER_CONFIG",
        "from jes_djob_reg",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DjobReg selectByPrimaryKey(String djobId);

    int updateByPrimaryKeySelective(DjobReg record);

    /**
     * Sets the eleven non-key columns from the record but never AVG_RUN_SECONDS or ALL_RUN_TIMES,
     * so a full update keeps the run statistics.
     */
    @Update({
        "update jes_djob_reg",
        "set LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR},",
          "DEPEND_FLAG = #{dependFlag,jdbcType=CHAR},",
          "DEPEND_TIMEOUT = #{dependTimeout,jdbcType=DECIMAL},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "CLASS_NAME = #{className,jdbcType=VARCHAR},",
          "DJOB_DESC = #{djobDesc,jdbcType=VARCHAR},",
          "DJOB_PARAMS = #{djobParams,jdbcType=VARCHAR},",
          "DJOB_PRIORITY = #{djobPriority,jdbcType=DECIMAL},",
          "RETRY_TIMES = #{retryTimes,jdbcType=DECIMAL},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "SCHEDULER_CONFIG = #{schedulerConfig,jdbcType=VARCHAR}",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DjobReg record);
    
    /**
     * Writes only the two statistics columns, from avgrunSeconds and allrunTimes, both bound as
     * VARCHAR. The void return drops the row count, so an unknown DJOB_ID updates nothing and
     * raises no error.
     */
    @Update({
        "update jes_djob_reg",
        "set AVG_RUN_SECONDS = #{avgrunSeconds,jdbcType=VARCHAR},",
          "ALL_RUN_TIMES = #{allrunTimes,jdbcType=VARCHAR}",
        "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
    })
	public void updateDjobRegSeconds(DjobReg reg);
}
