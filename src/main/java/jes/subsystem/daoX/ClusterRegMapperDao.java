/*
 * Maintains the cluster registry in jes_cluster_reg, where a node is identified by HOST together
 * with STORE_PATH and the master is the row whose SERVER_NAME is 'MASTER'. A master change is made
 * of plain updates: updateMasterToUUID renames the current master row, and
 * updateServernameToMaster names one node by its key. selectMaster returns a single ClusterNode,
 * so if more than one row holds 'MASTER', MyBatis fails with a too-many-results error. The
 * interface also inserts and deletes job registrations in jes_djob_reg.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ClusterNode;
import jes.pub.entity.ClusterNodeKey;
import jes.pub.entity.DjobReg;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * selectByServerName binds its placeholder even though the name differs, because MyBatis binds a
 * single unannotated parameter to any name. listServerName and getServerNameList read the same
 * column, one as plain strings and the other as one-entry maps.
 */
public interface ClusterRegMapperDao {
	
	/**
	 * A row is excluded only when both HOST and STORE_PATH equal the key, so a node on the same
	 * host with a different store path still counts as another node. If a key field is null, a row
	 * stays in only when the other field differs.
	 */
	@Select({
        "select",
        "HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, HAERT_TIME, ",
        "INFO, CHANGE_TIME, CHANGE_USER, SYNCHRONIZATION_TIME,INNER_IP,OUTTER_IP",
        "from jes_cluster_reg",
        "where (HOST != #{host,jdbcType=VARCHAR}",
          "OR STORE_PATH != #{storePath,jdbcType=VARCHAR}) AND RUN_MODE='BACKGROUND'"
    })
    @ResultMap("BaseResultMap")
    List<ClusterNode> selectAllBackGroundNotMe(ClusterNodeKey key);
	
	 /**
     * 查询一下集群中运行模式为BACKGROUND的节点个数
     * @return
     */
    @Select({
        "select count(*) from jes_cluster_reg",
        "where RUN_MODE='BACKGROUND'"
    })
  int selectCountOfBackGround();
    
    /**
     * 查询一下集群中运行模式为BOTH的个数
     * @return
     */
    @Select({
        "select count(*) from jes_cluster_reg",
        "where RUN_MODE='BOTH'"
    })
  int selectCountOfBoth();
    
    
    
    
    /**
     * 查询当前的master
     * @return
     */
    @Select({
        "select",
        "HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, HAERT_TIME, ",
        "INFO, CHANGE_TIME, CHANGE_USER, SYNCHRONIZATION_TIME,INNER_IP,OUTTER_IP",
        "from jes_cluster_reg",
        "where  SERVER_NAME='MASTER'"
    })
    @ResultMap("BaseResultMap")
   ClusterNode selectMaster();
    
    
    
    /**
     * 更新心跳时间
     * @param key
     * @return
     */
    @UpdateProvider(type = JesSqlProvider.class, method = "updateHeartTime")
    int updateHeartTime(ClusterNodeKey key);
    
    
    /**
     * Renames every row holding 'MASTER' to the given value. The returned count is the number of
     * masters demoted, and is 0 when none existed.
     */
    @Update({
        "update jes_cluster_reg",
        "set SERVER_NAME = #{uuid,jdbcType=VARCHAR}",
        "where SERVER_NAME='MASTER'"
    })
    int updateMasterToUUID(String uuid);
    
    
    
    
    /**
     * 清除很久没心跳的服务器
     */
    @UpdateProvider(type = JesSqlProvider.class, method = "updateOutage")
    int updateOutage();
    
    
    /**
     * 查询jes_cluster_reg集群注册表全量记录
     * @return
     */
    @Select("SELECT * FROM jes_cluster_reg")
    @ResultMap("BaseResultMap")
    List<ClusterNode> getAll();
    
    
  /**
   * Matches on the full key, so it promotes only the rows with that HOST and STORE_PATH and leaves
   * any existing MASTER row unchanged.
   */
  @Update({
        "update jes_cluster_reg",
        "set SERVER_NAME = 'MASTER'",
        "where HOST = #{host,jdbcType=VARCHAR}",
          "and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
    })
    int updateServernameToMaster(ClusterNode clusterNode);
  
  
  /**
   * 把与自身相同名称的集群预先占位改成唯一值。
   * @param clusterNode
   * @return
   */
  @Update({
      "update jes_cluster_reg",
      "set SERVER_NAME = #{uuId,jdbcType=VARCHAR}",
      "where SERVER_NAME = #{dto.serverName,jdbcType=VARCHAR} and (HOST != #{dto.host,jdbcType=VARCHAR}",
      "or STORE_PATH != #{dto.storePath,jdbcType=VARCHAR})"
  })
  int updateSameNameButNotMe(@Param("dto")ClusterNode clusterNode,@Param("uuId")String uuId);
  
  /**
   * 更新集群注册信息
   * @param clusterNode
   * @return
   */
  @Update({
      "update jes_cluster_reg",
      "set SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
        "RUN_MODE = #{runMode,jdbcType=VARCHAR},",
        "PORT = #{port,jdbcType=VARCHAR},",
        "CHANGE_TIME = #{changeTime,jdbcType=VARCHAR},",
        "CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
        "INNER_IP=#{innerIp,jdbcType=VARCHAR},",
        "OUTTER_IP=#{outterIp,jdbcType=VARCHAR}",
      "where HOST = #{host,jdbcType=VARCHAR}",
        "and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
  })
  int UpdateClusterReg(ClusterNode clusterNode);
  

	/**
	 * Every column is bound with an explicit jdbcType, so a null field is inserted as a typed NULL
	 * and JDBC does not have to infer its type.
	 */
	@Insert({
		"INSERT INTO jes_djob_reg",
		"(LOCK_GROUP,DEPEND_FLAG,DEPEND_TIMEOUT,SS_ID,DJOB_ID,",
		"CLASS_NAME,DJOB_DESC,DJOB_PARAMS,DJOB_PRIORITY,RETRY_TIMES,SERVER_NAME,SCHEDULER_CONFIG)",
		"VALUES(#{lockGroup,jdbcType=VARCHAR},#{dependFlag,jdbcType=CHAR},",
		"#{dependTimeout,jdbcType=DECIMAL},#{ssId,jdbcType=VARCHAR},",
		"#{djobId,jdbcType=VARCHAR},#{className,jdbcType=VARCHAR},#{djobDesc,jdbcType=VARCHAR},",
		"#{djobParams,jdbcType=VARCHAR},#{djobPriority,jdbcType=DECIMAL},#{retryTimes,jdbcType=DECIMAL},",
		"#{serverName,jdbcType=VARCHAR},#{schedulerConfig,jdbcType=VARCHAR})" 
	})
	int insertDjobReg(DjobReg djobReg);
	
	/**
	 * Reads a single column, so each map holds only the SERVER_NAME entry.
	 */
	@Select("SELECT SERVER_NAME FROM jes_cluster_reg")
	List<Map<String, String>> getServerNameList();

	/**
	 * Removes every job registration with that id and returns the row count, which is 0 when none
	 * matched.
	 */
	@Delete("DELETE FROM jes_djob_reg WHERE DJOB_ID = #{djobId,jdbcType=VARCHAR}")
	int deleteDjobReg(String djobId);
	
	/**
	 * Takes no argument and deletes all rows whose STATUS is 'OUTAGE', whichever node they belong
	 * to.
	 */
	@Delete("DELETE FROM jes_cluster_reg WHERE STATUS = 'OUTAGE'")
	int deleteConnectServer();

    /**
     * 基于SERVER_NAME 查询ClusterNode
     * @param serverName
     * @return
     */
	@Select({
	        "select",
	        "HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, HAERT_TIME, ",
	        "INFO, CHANGE_TIME, CHANGE_USER, SYNCHRONIZATION_TIME,INNER_IP,OUTTER_IP",
	        "from jes_cluster_reg",
	        "where  SERVER_NAME=#{1,jdbcType=VARCHAR}"
	    })
	    @ResultMap("BaseResultMap")
	ClusterNode selectByServerName(String serverName);
	
	/**
	 * 查询所有SERVER_NAME
	 * @return
	 */
	@Select("SELECT SERVER_NAME FROM jes_cluster_reg")
	List<String> listServerName();

}
