/*
 * Checks whether a business item's dependencies are met by running SQL built from templates in the
 * dependency tables. getCheckDependInfo reads the vine_depend_info rows for a business ID,
 * subsystem and task, then fills each dependency type's DEPEND_SQL template with the flag ID and
 * with dates derived from the data date. It runs each filled query and records one DependResult
 * per row; checkDepend reduces that list to a single boolean. The remaining methods list or delete
 * rows of the same tables through the shared JdbcTemplate.
 */
package jes.subsystem.s;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfoKey;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

/**
 * 依赖
 */
@Service
public class DependService {
	
	@Autowired
	private JdbcSupportDAO jdbcSupportDao;
	
  
	@Autowired
	private OnlineLogService onlineLogService;
	
	
	/**
	 * One dependency row's outcome: its type, its flag ID, whether its check query returned rows,
	 * and the filled SQL that was run.
	 */
	public class DependResult {
		
		private String type;
		
		private String flagId;
		
		private boolean success;
		
		private String sql;
		
		
		
		public String getType() {
			return type;
		}



		public void setType(String type) {
			this.type = type;
		}



		public String getFlagId() {
			return flagId;
		}



		public void setFlagId(String flagId) {
			this.flagId = flagId;
		}



		public boolean isSuccess() {
			return success;
		}



		public void setSuccess(boolean success) {
			this.success = success;
		}



		public String getSql() {
			return sql;
		}



		public void setSql(String sql) {
			this.sql = sql;
		}



		public DependResult(String type,String flagId,boolean success, String sql) {
			this.type=type;
			this.flagId=flagId;
			this.success=success;
			this.sql=sql;
		}
		
	}
	

	//日志
	private static final Logger logger = Logger.getLogger(ClusterService.class);
	
	/**
	 * 获取依赖任务列表
	 * @return listbyid
	 */
	public List<Map<String, Object>> getFlagIdList(String sql) {
		return  JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}
	
	/**
	 * 获取依赖管理列表
	 * @return listbyid
	 */
	public List<Map<String, Object>> getDependList() {
		return  JdbcSupportDAO.getJdbcTemplate().queryForList("select FLAG_ID_SQL ,DEPEND_LEVEL ,DEPEND_TYPE ,DEPEND_SQL from vine_depend_type");
	}

	/**
	 * 依赖检查 
	 * @param id
	 * @param dataDate
	 * @param ssId
	 * @param forWhat
	 * @return
	 */
	public boolean checkDepend(String id,String dataDate, String ssId,String forWhat) {
		List<DependResult> l;
		// Any exception while gathering the results, including a failed query of the info or type
		// table, makes the check fail. An empty list, meaning no dependency rows, passes.
		try {
			l = getCheckDependInfo(id,dataDate, ssId,forWhat);
		} catch (Exception e) {
			return false;
		}
		for(DependResult dr : l){
			if(!dr.isSuccess())return false;
		}
		return true;
	}
	
	/**
	 * get依赖检查信息
	 * @param busId	 详细信息表中的BUS_ID
	 * @param dataDate	字表中的数据日期
	 * @param ssId	字表中的子系统ID
	 * @param forWhat	字表中的执行任务
	 * @return	List<DependResult>
	 */
	public List<DependResult> getCheckDependInfo(String busId,String dataDate, String ssId,String forWhat){
		String sql = "select SS_ID,BUS_TYPE,BUS_ID,DEPEND_TYPE,FLAG_ID,PARAM,FOR_WHAT "
				+" from vine_depend_info where BUS_ID=? AND SS_ID=? AND FOR_WHAT=?";
		List<Map<String, Object>> dependInfos = new LinkedList<Map<String, Object>>();
		try {
			// A lookup error is logged with all the arguments and then rethrown to the caller.
			dependInfos = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,new Object[]{busId,ssId,forWhat});			
		} catch (DataAccessException e1) {
			logger.error("getCheckDependInfo(String, String, String, String)"
					+ " - 依赖检查失败 - busId=" + busId + ", dataDate=" + dataDate
					+ ", ssId=" + ssId + ", forWhat=" + forWhat, e1);
			throw e1;
		}
		
		List<DependResult> l = new LinkedList<>();
		for(Map<String, Object> di : dependInfos){
			String dependType = (String) di.get("DEPEND_TYPE");
			String flagId = (String) di.get("FLAG_ID");
			sql = "select * from vine_depend_type where DEPEND_TYPE=?";			
			// queryForMap needs exactly one type row; zero or several rows throw outside the inner
			// try, which aborts the whole list.
			Map<String, Object> depend = JdbcSupportDAO.getJdbcTemplate().queryForMap(sql,new Object[]{dependType});
			// The template is filled with the flag ID and the data date. It also gets the data
			// dates of the period before dataDate at month and at day frequency, and the first
			// date computed from the previous month period.
			String dependSql = StringUtil.makeTruthString((String)depend.get("DEPEND_SQL"), 
					new EasyMap().putValue("FLAG_ID", flagId)
							     .putValue("DATA_DATE", dataDate)
							     .putValue("DATA_DATE.SQ_M",Frequence.getInstance(dataDate, FrequenceType.month).prev().getDataDate())
							     .putValue("DATA_DATE.SQ_D", Frequence.getInstance(dataDate, FrequenceType.day).prev().getDataDate())
							     .putValue("START_DATE.M",Frequence.getInstance(dataDate, FrequenceType.month).prev().getFirstDate(dataDate)) );
			// The key is used only to identify the row in the warning log.
			DependInfoKey key = new DependInfoKey(ssId,busId,dependType,flagId,forWhat);
			try {
				// A dependency is met when its query returns at least one row, e.g. 0 rows fails
				// and 2 rows succeeds. A query error counts as unmet and is logged rather than
				// thrown.
				int result = JdbcSupportDAO.getJdbcTemplate().queryForList(dependSql).size();
				if(result==0){
					l.add(new DependResult(dependType,flagId,false, dependSql));
				}else{
					l.add(new DependResult(dependType,flagId,true, dependSql));
				}
			} catch (Exception e) {
				l.add(new DependResult(dependType,flagId,false, dependSql));
				logger.warn("依赖检查发生异常，请查看日志表,key="+key+",SQL:"+dependSql              
                        ,e);               
			}
		}
		return l;
	}
	
	/**
	 * 获取需要检查依赖的信息
	 * @param id
	 * @param ssId
	 * @param forWhat
	 * @return
	 */
	public List<Map<String, Object>> getDependInfoList(String id,String ssId,String forWhat){
		String sql = "select SS_ID,BUS_TYPE,BUS_ID,DEPEND_TYPE,FLAG_ID,PARAM,FOR_WHAT"
				+" from vine_depend_info where BUS_ID=? AND SS_ID=?  AND FOR_WHAT=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,new Object[]{id,ssId,forWhat});
	}

	/**
	 * 删除依赖信息--VINE_DEPEND_INFO
	 * @param id 业务ID
	 * @param ssId 子系统ID
	 */
	public void deleteDependInfo(String id, String ssId) {
		// Removes every dependency row of this business ID within the subsystem, whatever its
		// task.
		JdbcSupportDAO.getJdbcTemplate().update("delete from vine_depend_info where BUS_ID =? and SS_ID =?", new Object[]{id,ssId});
	}
	
}
