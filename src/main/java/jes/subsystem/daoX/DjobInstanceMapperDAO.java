/*
 * MyBatis mapper for the jes_djob_instance table, where one row is one run of a job, identified by
 * DATA_DATE, DJOB_ID, SS_ID and RUNNING_PARAMS. Servers poll WAITTING rows ordered by ISSUED_DATE,
 * then DJOB_PRIORITY. A server claims a row with tryUpdateServerNameToMe, which changes it only
 * while RUNNING_SERVER is null, so the returned count shows whether the claim won. The run then
 * ends in SUCCESS or FAILURE, or goes back to WAITTING with RUNNING_SERVER cleared so it can be
 * polled again. releaseAllLockOfme returns every unfinished row of one server to WAITTING.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DjobInstance;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * Each single-instance update except restartDjobInstance matches on all four key columns, so a
 * DjobInstance with any key field unset changes nothing. Only tryUpdateServerNameToMe,
 * updateDjobInstance and restartDjobInstance return a row count, which callers can test for 0.
 */
public interface DjobInstanceMapperDAO {
	
	//查询待办任务列表
	@Select({
		"SELECT","DATA_DATE, DJOB_ID, SS_ID, RUNNING_PARAMS, CHECK_TIMES, FIRST_CHECK_TIME, LAST_CHECK_TIME, ",
		"FEEBACK_FLAG, RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, PLAN_SERVER, ISSUED_USER, ",
		"ISSUED_DATE, DJOB_PRIORITY, RUNNING_SERVER, RUNNING_START, RUNNING_END, RUN_STATUS, ",
		"RUNNING_LOG, PLAN_RETRY_TIMES",
		"FROM jes_djob_instance  WHERE RUN_STATUS='WAITTING' ORDER BY ISSUED_DATE,DJOB_PRIORITY"
	})
	@ResultMap({"BaseResultMap"})
	List<DjobInstance> getdjobInstanceList();
	
	//通过DjobId以及日期获得DjobInstance
	@Select({
		"SELECT","DATA_DATE, DJOB_ID, SS_ID, RUNNING_PARAMS, CHECK_TIMES, FIRST_CHECK_TIME, LAST_CHECK_TIME, ",
		"FEEBACK_FLAG, RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, PLAN_SERVER, ISSUED_USER, ",
		"ISSUED_DATE, DJOB_PRIORITY, RUNNING_SERVER, RUNNING_START, RUNNING_END, RUN_STATUS, ",
		"RUNNING_LOG, PLAN_RETRY_TIMES",
	    "FROM jes_djob_instance",        
	    "WHERE DJOB_ID=#{0,jdbcType=VARCHAR} and DATA_DATE=#{1,jdbcType=VARCHAR}"
	})
	@ResultMap({"BaseResultMap"})
	List<DjobInstance> getdjobInstanceByDjobIdAndDate(String djobId,String dataDate);
	
	//当抢锁失败后，修改已领取的数据
	@Update({
		"UPDATE jes_djob_instance SET RUN_STATUS='WAITTING',",
		"RUNNING_SERVER=NULL,LOCK_GROUP_STATUS='can not lock',",        
	    "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR}",        
	    "WHERE DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND DJOB_ID=#{djobId,jdbcType=VARCHAR} ", 
	    "AND  SS_ID=#{ssId,jdbcType=VARCHAR}  AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateOnLockFailure(DjobInstance djobInstance);
	
	//抢锁成功后，先设置执行信息
	@Update({
	  "UPDATE jes_djob_instance SET RUNNING_SERVER=#{runningServer,jdbcType=VARCHAR},",        
	  "RUN_STATUS='RUNNING',RUNNING_START=#{runningStart,jdbcType=VARCHAR},RUNNING_END=NULL,FEEBACK_FLAG=#{feebackFlag,jdbcType=VARCHAR} ",        
	  "WHERE RUNNING_SERVER IS NULL AND DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	  " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	  " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	int tryUpdateServerNameToMe(DjobInstance djobInstance);
	
	//修改获得第一次检查时间
	@Update({
	 "UPDATE jes_djob_instance SET FIRST_CHECK_TIME=#{firstCheckTime,jdbcType=VARCHAR}",  
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updatFirstCheckTime(DjobInstance djobInstance);
	
	//修改最后一次检查时间
	@Update({
	 "UPDATE jes_djob_instance SET LAST_CHECK_TIME=#{lastCheckTime,jdbcType=VARCHAR}",  
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updatLastCheckTime(DjobInstance djobInstance);
	
	//修改检查的次数
	@Update({
	 "UPDATE jes_djob_instance SET CHECK_TIMES=#{checkTimes,jdbcType=VARCHAR}",  
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updatCheckTimes(DjobInstance djobInstance);
	
	//通过服务名，释放所有RunStatus不等于SUCCESS和FAILURE的DjobInstance
	@Update({
		"UPDATE jes_djob_instance SET RUN_STATUS='WAITTING',RUNNING_SERVER=NULL,RUNNING_LOG='Release self...'",        
		"WHERE RUNNING_SERVER=#{serverName,jdbcType=VARCHAR} AND (RUN_STATUS!='SUCCESS' AND RUN_STATUS!='FAILURE') "
	})
	void releaseAllLockOfme(String serverName);		
	
  	/**
  	 * Puts the row back in the polling queue by setting WAITTING and clearing RUNNING_SERVER,
  	 * while storing the caller's retry count, lock group status and end time. The retry count is
  	 * written as given and is never incremented here, so the caller must pass the new value.
  	 */
  	@Update({
  	 "UPDATE jes_djob_instance SET RUN_STATUS='WAITTING',RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},RUNNING_RETRY_TIMES=#{runningRetryTimes,jdbcType=VARCHAR},",
  	 "RUNNING_SERVER=NULL,LOCK_GROUP_STATUS=#{lockGroupStatus,jdbcType=VARCHAR},RUNNING_END=#{runningEnd,jdbcType=VARCHAR}",        
	 "WHERE DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND DJOB_ID=#{djobId,jdbcType=VARCHAR} ",
	 "AND  SS_ID=#{ssId,jdbcType=VARCHAR}  AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateWaittingInfos(DjobInstance djobInstance);
	
   	/**
   	 * Sets FAILURE but leaves RUNNING_SERVER as it is. restartDjobInstance depends on that,
   	 * because it only matches FAILURE rows that still carry the server name. releaseAllLockOfme
   	 * also skips FAILURE rows.
   	 */
   	@Update({
   	 "UPDATE jes_djob_instance SET RUN_STATUS='FAILURE',",       
	 "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},",
	 "RUNNING_END=#{runningEnd,jdbcType=VARCHAR},",
	 "RUNNING_RETRY_TIMES=#{runningRetryTimes,jdbcType=VARCHAR},LOCK_GROUP_STATUS=#{lockGroupStatus,jdbcType=VARCHAR}",        
	 "WHERE DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND DJOB_ID=#{djobId,jdbcType=VARCHAR} ",
	 "AND  SS_ID=#{ssId,jdbcType=VARCHAR}  AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateRunFailureInfo(DjobInstance djobInstance);
	
	/**
	 * Marks the run SUCCESS and keeps RUNNING_SERVER, so getdjobInstanceList no longer returns the
	 * row and releaseAllLockOfme never reopens it.
	 */
	@Update({
	 "UPDATE jes_djob_instance SET ",
	 "RUNNING_END=#{runningEnd,jdbcType=VARCHAR},RUN_STATUS='SUCCESS',",
 	 "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},",
	 "RUNNING_RETRY_TIMES=#{runningRetryTimes,jdbcType=VARCHAR},LOCK_GROUP_STATUS=#{lockGroupStatus,jdbcType=VARCHAR}",        
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateSuccessInfo(DjobInstance djobInstance);

	/**
	 * Records a successful run's end time and log, then returns the row to WAITTING with no
	 * server, so the same instance is polled and run again instead of staying in SUCCESS.
	 */
	@Update({
	 "UPDATE jes_djob_instance SET ",
	 "RUNNING_END=#{runningEnd,jdbcType=VARCHAR},RUN_STATUS='WAITTING',",
 	 "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},",
	 "RUNNING_SERVER=NULL,",
	 "RUNNING_RETRY_TIMES=#{runningRetryTimes,jdbcType=VARCHAR},",
	 "LOCK_GROUP_STATUS=#{lockGroupStatus,jdbcType=VARCHAR}", 
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateLoopSuccessInfo(DjobInstance djobInstance);
	
	/**
	 * Same as updateLoopSuccessInfo, but it also writes PLAN_START from the entity, so the next
	 * run of this row carries the caller's new planned start.
	 */
	@Update({
	 "UPDATE jes_djob_instance SET ",
	 "RUNNING_END=#{runningEnd,jdbcType=VARCHAR},RUN_STATUS='WAITTING',",
 	 "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},",
 	 "RUNNING_SERVER=NULL,PLAN_START=#{planStart,jdbcType=VARCHAR},",
	 "RUNNING_RETRY_TIMES=#{runningRetryTimes,jdbcType=VARCHAR},",
	 "LOCK_GROUP_STATUS=#{lockGroupStatus,jdbcType=VARCHAR}", 
	 "WHERE  DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
	 " AND DJOB_ID=#{djobId,jdbcType=VARCHAR} AND  SS_ID=#{ssId,jdbcType=VARCHAR}",
	 " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateOtherSuccessInfo(DjobInstance djobInstance);
	
	/**
	 * Returns the row to WAITTING and clears the server, changing only the log. Unlike
	 * updateWaittingInfos, it leaves RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS and RUNNING_END
	 * untouched.
	 */
	@Update({
		"UPDATE jes_djob_instance SET RUN_STATUS='WAITTING',",        
	    "RUNNING_LOG=#{runningLog,jdbcType=VARCHAR},",
	    "RUNNING_SERVER=NULL",
	    "WHERE DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND DJOB_ID=#{djobId,jdbcType=VARCHAR} ", 
	    "AND  SS_ID=#{ssId,jdbcType=VARCHAR}  AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR}"
	})
	void updateDependFailureWaittingInfos(DjobInstance djobInstance);
	
	/**
	 * The SQL is built by JesSqlProvider.getDJobIntanceList from the filter map. RowBounds sets
	 * the offset and limit of the page, and countDJobInstanceList with the same map gives the
	 * total.
	 */
	@SelectProvider(type=JesSqlProvider.class , method="getDJobIntanceList")
	@ResultMap({"BaseResultMap"})
	List<Map<String, String>> dJobInstanceList(RowBounds rowBounds, Map<String,String> map);

	/**
	 * Pass the same filter map used for dJobInstanceList, so the count matches the rows being
	 * paged.
	 */
	@SelectProvider(type=JesSqlProvider.class , method="countDJobIntanceList")
	int countDJobInstanceList(Map<String,String> map);
	
 	/**
 	 * Rewrites only the scheduling fields: planned start, priority and planned server. Returns 0
 	 * when no row has all four key values.
 	 */
 	@Update({
	  "UPDATE jes_djob_instance SET PLAN_START=#{planStart,jdbcType=VARCHAR} , DJOB_PRIORITY=#{djobPriority,jdbcType=VARCHAR},",        
	  "PLAN_SERVER=#{planServer,jdbcType=VARCHAR} WHERE SS_ID=#{ssId,jdbcType=VARCHAR} and DJOB_ID=#{djobId,jdbcType=VARCHAR}",        
	  " AND RUNNING_PARAMS=#{runningParams,jdbcType=VARCHAR} AND DATA_DATE=#{dataDate,jdbcType=VARCHAR}"
	})
	int updateDjobInstance(DjobInstance djobInstance);
	
	/**
	 * The placeholders are positional: #{0} is dataDate, #{1} djobId, #{2} runningParams and #{3}
	 * runningServer. The condition skips SS_ID but requires RUN_STATUS='FAILURE' and the original
	 * server, so only failed rows left by that server reset to WAITTING, with the retry count set
	 * to 0.
	 */
	@Update({
		"UPDATE jes_djob_instance SET RUNNING_SERVER=NULL,RUN_STATUS='WAITTING',RUNNING_RETRY_TIMES=0",
		"WHERE DATA_DATE=#{0} AND DJOB_ID=#{1} ", 
	    "AND  RUNNING_SERVER=#{3}  AND RUNNING_PARAMS=#{2} AND RUN_STATUS='FAILURE'"
	})
	int restartDjobInstance(String dataDate, String djobId, String runningParams, String runningServer);
}
