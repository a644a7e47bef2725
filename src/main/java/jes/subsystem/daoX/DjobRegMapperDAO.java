/*
 * MyBatis mapper for job registrations in jes_djob_reg, keyed by DJOB_ID. It reads one
 * registration or all of them, and rewrites the scheduling settings of one.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.DjobReg;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * getDjobReg returns a single object, so MyBatis gives null when no row matches and throws when
 * more than one does. updateDJobRegById leaves CLASS_NAME, DJOB_DESC, DJOB_PARAMS, DEPEND_TIMEOUT
 * and the run statistics unchanged.
 */
public interface DjobRegMapperDAO {
	
	//通过Djob_id,查询Reg的记录
	@Select({
		"SELECT","LOCK_GROUP,DEPEND_FLAG,DEPEND_TIMEOUT,SS_ID,DJOB_ID,",
		"CLASS_NAME,DJOB_DESC,DJOB_PARAMS,DJOB_PRIORITY,RETRY_TIMES,",
		"SERVER_NAME,SCHEDULER_CONFIG,AVG_RUN_SECONDS,ALL_RUN_TIMES",
		"FROM jes_djob_reg ",        
	    "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
	})
	@ResultMap({"BaseResultMap"})
	DjobReg getDjobReg(String djobId);
	
	//获得所有的注册
	@Select("SELECT * FROM jes_djob_reg")
	@ResultMap({"BaseResultMap"})
	List<DjobReg> selectAll();
	
	//通过注册的ID修改注册的信息
	@Update({
	  "update jes_djob_reg",        
      "set LOCK_GROUP = #{lockGroup,jdbcType=VARCHAR},",        
      "DEPEND_FLAG = #{dependFlag,jdbcType=CHAR},",        
      "DJOB_PRIORITY = #{djobPriority,jdbcType=DECIMAL},",        
      "RETRY_TIMES = #{retryTimes,jdbcType=DECIMAL},",        
      "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",        
      "SCHEDULER_CONFIG = #{schedulerConfig,jdbcType=VARCHAR}",
      "where DJOB_ID = #{djobId,jdbcType=VARCHAR}"
   }) 
	int updateDJobRegById(DjobReg djobReg);
	
}
