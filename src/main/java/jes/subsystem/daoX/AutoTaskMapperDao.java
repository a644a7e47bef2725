/*
 * Reads and writes scheduled task rows in jes_auto_task using SQL written in annotations. The task
 * loaders return only rows whose ENABLE_FLAG is 'Y', either for one runner value or for every
 * runner except 'DAY'. The lock update changes RUN_LOCK only where it is still 'N', so a nonzero
 * return means the caller took the lock, and zero means the row was already held or the id did not
 * match. updateLockToN resets every row to 'N', with no filter. addAutoTask always writes an empty
 * LAST_RUN_TIME and SS_ID 'BSYS'.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.AutoTask;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * getAutoTaskList and updateAutoTask act on rows whatever their ENABLE_FLAG, unlike the two
 * loaders. updateAutoTask rewrites only the server, flag, runner and config columns, and leaves
 * the name, type and lock as they are.
 */
public interface AutoTaskMapperDao {
    /**
     * The runner is matched by equality, so a null taskRunner binds as NULL and matches no row.
     */
    @Select({
        "select",
        "*",
        "from jes_auto_task",
        "where ENABLE_FLAG='Y' AND TASK_RUNNER = #{taskRunner,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<AutoTask> selectByRunner(String taskRunner);
    
    
    
    /**
     * 加载所有Y的分钟级
     * @return
     */
    @Select({
        "select",
        "*",
        "from jes_auto_task",
        "where  ENABLE_FLAG='Y' AND TASK_RUNNER != 'DAY'"
    })
    @ResultMap("BaseResultMap")
    List<AutoTask> selectAllMins();


    
    /**
     * 修改自动执行定时器的锁
     * @param record
     * @return
     */
    @Update({
        "update jes_auto_task",
        "set RUN_LOCK = #{runLock,jdbcType=VARCHAR}",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}  and RUN_LOCK='N' "
    })
    int updateLockByPrimaryKey(AutoTask record);
    
    /**
     * 全部解锁
     * @return
     */
    @Update(
        "update jes_auto_task set RUN_LOCK = 'N'"
    )
    int updateLockToN();
    
    
    /**
     * 查询所有定时器
     * @return
     */
    @ResultMap("BaseResultMap")
    @Select("select  TASK_ID, TASK_NAME, TASK_TYPE, TASK_INSTANCE, TASK_CONFIG, "
    + "TASK_RUNNER, LAST_RUN_TIME, RUN_LOCK, SERVER_NAME, "
    + "ENABLE_FLAG, TASK_DESC from jes_auto_task"
    )
    List<AutoTask> getAutoTaskList();
    
    /**
     * 修改自动执行定时器信息
     * @param autoTask
     * @return
     */
    @Update({
        "update jes_auto_task",
        "set SERVER_NAME = #{serverName,jdbcType=VARCHAR},"
        + "ENABLE_FLAG=#{enableFlag,jdbcType=VARCHAR},TASK_RUNNER=#{taskRunner,jdbcType=VARCHAR},TASK_CONFIG=#{taskConfig,jdbcType=VARCHAR}",
        "where TASK_ID = #{taskId,jdbcType=VARCHAR}"
    })
    int updateAutoTask(AutoTask autoTask);
    
    /**
     * 单个添加定时器
     * @param autoTask
     * @return
     */
    @Insert(
        "insert into jes_auto_task (TASK_ID,TASK_NAME,TASK_TYPE,TASK_INSTANCE,"
            + "TASK_CONFIG,TASK_RUNNER,LAST_RUN_TIME,"
            + "RUN_LOCK,SERVER_NAME,ENABLE_FLAG,"
            + "TASK_DESC,SS_ID)"
            + " values(#{taskId,jdbcType=VARCHAR},#{taskName,jdbcType=VARCHAR},#{taskType,jdbcType=VARCHAR},"
            + "#{taskInstance,jdbcType=VARCHAR},#{taskConfig,jdbcType=VARCHAR},#{taskRunner,jdbcType=VARCHAR},"
            + "'',#{runLock,jdbcType=VARCHAR},"
            + "#{serverName,jdbcType=VARCHAR},#{enableFlag,jdbcType=VARCHAR},"
            + "#{taskDesc,jdbcType=VARCHAR},'BSYS')" 
    )
    int addAutoTask(AutoTask autoTask);
}
