package jes.subsystem.dao;

import jes.pub.entity.AutoTask;
import jes.subsystem.daoX.AutoTaskMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Annotated SQL covers the full-column statements; the selective variants need matching XML
 * statements.
 */
public interface AutoTaskMapper extends AutoTaskMapperDao{
    /**
     *  Deletes a record
     *  delete from jes_auto_task
     *  where task_id = ?
     */
    @Delete({
        "delete from jes_auto_task",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String record);

    /**
     *  Save a new complete record
     *  insert into jes_auto_task(task_id, task_name, 
     *      task_type, task_instance, 
     *      task_config, task_runner, 
     *      last_run_time, run_lock, 
     *      server_name, enable_flag, 
     *      task_desc)
     *  values (?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?)
     */
    @Insert({
        "insert into jes_auto_task (TASK_ID, TASK_NAME, ",
        "TASK_TYPE, TASK_INSTANCE, ",
        "TASK_CONFIG, TASK_RUNNER, ",
        "LAST_RUN_TIME, RUN_LOCK, ",
        "SERVER_NAME, ENABLE_FLAG, ",
        "TASK_DESC)",
        "values (#{taskId,jdbcType=VARCHAR}, #{taskName,jdbcType=VARCHAR}, ",
        "#{taskType,jdbcType=VARCHAR}, #{taskInstance,jdbcType=VARCHAR}, ",
        "#{taskConfig,jdbcType=VARCHAR}, #{taskRunner,jdbcType=VARCHAR}, ",
        "#{lastRunTime,jdbcType=VARCHAR}, #{runLock,jdbcType=VARCHAR}, ",
        "#{serverName,jdbcType=VARCHAR}, #{enableFlag,jdbcType=VARCHAR}, ",
        "#{taskDesc,jdbcType=VARCHAR})"
    })
    int insert(AutoTask record);

    /**
     *  Save a new non-null field record
     *  insert into jes_auto_task
     */
    int insertSelective(AutoTask record);

    /**
     *  Selects the record object field by primary key 
     *  select 
     *  TASK_ID, TASK_NAME, TASK_TYPE, TASK_INSTANCE, TASK_CONFIG, TASK_RUNNER, LAST_RUN_TIME, 
     *      RUN_LOCK, SERVER_NAME, ENABLE_FLAG, TASK_DESC
     *  from jes_auto_task
     *  where task_id = ?
     */
    @Select({
        "select",
        "TASK_ID, TASK_NAME, TASK_TYPE, TASK_INSTANCE, TASK_CONFIG, TASK_RUNNER, LAST_RUN_TIME, ",
        "RUN_LOCK, SERVER_NAME, ENABLE_FLAG, TASK_DESC",
        "from jes_auto_task",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    AutoTask selectByPrimaryKey(String record);

    /**
     *  Update non-primary key but non-null fields
     *  update jes_auto_task
     *  set task_name = ?,
     *      task_type = ?,
     *      task_instance = ?,
     *      task_config = ?,
     *      task_runner = ?,
     *      last_run_time = ?,
     *      run_lock = ?,
     *      server_name = ?,
     *      enable_flag = ?,
     *      task_desc = ?
     *  where task_id = ?
     */
    int updateByPrimaryKeySelective(AutoTask record);

    /**
     *  Update non-primary key fields
     *  update jes_auto_task
     *  set task_name = ?, 
     *      task_type = ?, 
     *      task_instance = ?, 
     *      task_config = ?, 
     *      task_runner = ?, 
     *      last_run_time = ?, 
     *      run_lock = ?, 
     *      server_name = ?, 
     *      enable_flag = ?, 
     *      task_desc = ?
     *  where task_id = ?
     */
    @Update({
        "update jes_auto_task",
        "set TASK_NAME = #{taskName,jdbcType=VARCHAR},",
          "TASK_TYPE = #{taskType,jdbcType=VARCHAR},",
          "TASK_INSTANCE = #{taskInstance,jdbcType=VARCHAR},",
          "TASK_CONFIG = #{taskConfig,jdbcType=VARCHAR},",
          "TASK_RUNNER = #{taskRunner,jdbcType=VARCHAR},",
          "LAST_RUN_TIME = #{lastRunTime,jdbcType=VARCHAR},",
          "RUN_LOCK = #{runLock,jdbcType=VARCHAR},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "ENABLE_FLAG = #{enableFlag,jdbcType=VARCHAR},",
          "TASK_DESC = #{taskDesc,jdbcType=VARCHAR}",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(AutoTask record);

}
