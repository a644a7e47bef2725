/*
 * Merges pending-task data from every Spring bean of type MyTasksServiceModel in the context.
 * getMyTasksPanelList concatenates each bean's panel rows into one list. getMyTaskTotalInfo adds
 * up the positive CT counts that the beans report and joins their SS_IDs with "|". The no-argument
 * overload fills the condition with the current login's user and institution. getSubSystems takes
 * such a "|"-joined id string and looks up the matching subsystem names.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.MyTasksServiceModel;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.SafeUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MyTasksService {

	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * 获取待处理任务面板List
	 * @param conditionMap
	 * @return
	 */
	public List<Map<String, Object>> getMyTasksPanelList(Map<String, String> conditionMap) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// The beans are looked up again on every call, so any MyTasksServiceModel bean present in
		// the context at that moment contributes.
		Map<String, MyTasksServiceModel> beans = applicationContext.getBeansOfType(MyTasksServiceModel.class);
		for (MyTasksServiceModel myTasksService : beans.values()) {
			// Each bean must return a non-null list here, because addAll on null throws; only the
			// totals method below skips null results.
			List<Map<String, Object>> taskPanel = myTasksService.getMyTasksContent(conditionMap);
			result.addAll(taskPanel);
		}
		return result;
	}
	
	/**
	 * 待处理任务总汇
	 * @param conditionMap
	 * @return
	 */
	public Map<String, Object> getMyTaskTotalInfo(Map<String, String> conditionMap) {
		int taskSize = 0;//任务大小
		StringBuilder ssIds = new StringBuilder();
		
		Map<String, MyTasksServiceModel> beans = applicationContext.getBeansOfType(MyTasksServiceModel.class);
		for (MyTasksServiceModel myTasksService : beans.values()) {
			List<Map<String,Object>> list = myTasksService.getMyTaskTotalInfo(conditionMap);
			
			// A bean that reports nothing, as null or an empty list, adds no ids and no count.
			if (CollectionUtils.isEmpty(list)) {
				continue;
			}
			
			for (Map<String, Object> map : list) {
				// CT must be a non-null Number of any JDBC numeric type. Rows with CT of zero or
				// less are ignored. For example, rows (SS_ID=2, CT=3), (SS_ID=4, CT=0) and
				// (SS_ID=5, CT=1) give taskSize 4 and ssIds "2|5".
				if (((Number)map.get("CT")).intValue() > 0) {
					ssIds.append(map.get("SS_ID")).append("|");
					taskSize += ((Number)map.get("CT")).intValue();
				}
			}
		}
		
		//去除未尾"|" 例:"2|3|5"
		if (0 < ssIds.length()) {
			// Guarded because the builder stays empty when no row had a positive count, and
			// deleting at index -1 would throw.
			ssIds.deleteCharAt(ssIds.length()-1);
		}
		
		// When there are no tasks, this returns taskSize 0 and an empty ssIds string.
		return new EasyMap().putValue("taskSize", taskSize).putValue("ssIds", ssIds.toString());
	}
	
	/**
	 * 待处理任务总汇。</br>
	 * 默认条件：加工账户和机构
	 * @return
	 */
	public Map<String, Object> getMyTaskTotalInfo() {
		Map<String, String> conditionMap = new HashMap<String, String>();
		// Assumes a current login exists, since getLogin() is dereferenced directly.
		conditionMap.put("userId", LoginManager.getUserId());
		conditionMap.put("instId", LoginManager.getLogin().getInstId());
		return getMyTaskTotalInfo(conditionMap);
	}
	
	/**
	 * 根据子系统ID字符串<br />
	 *  查找
	 * List(Map[SS_ID,SS_NAME])
	 * @param ssIds 以"|"分隔的子系统ID
	 * @return
	 */
	public List<Map<String, Object>> getSubSystems(String ssIds) {
		// Each "|" becomes "','" inside the quoted list and single quotes are doubled. So "2|5"
		// becomes in ('2','5'), and an empty string becomes in ('').
		String sql = "select SS_ID, SS_NAME from jes_sub_system where SS_ID in ('" + ssIds.replace("'", "''").replace("|", "','") + "') "; 
		JdbcTemplate jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		// The query is passed to SafeUtil.executeQuietly as expression text, with jdbcTemplate and
		// sql bound to those names.
		return (List<Map<String, Object>>) SafeUtil.executeQuietly("jdbcTemplate.queryForList(sql);", "jdbcTemplate", jdbcTemplate,
				"sql", sql);
	}

}
