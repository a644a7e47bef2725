package jes.pub.model;

import java.util.List;
import java.util.Map;

/**
 * 
 * 我的任务接口
 *
 */
public interface MyTasksServiceModel {

	/**
	 * 我的任务详细信息
	 */
	public List<Map<String, Object>> getMyTasksContent(Map<String, String> pagePros) ;
	/**
	 * 我的任务统计信息
	 */
	
	public List<Map<String, Object>> getMyTaskTotalInfo(Map<String, String> pagePros) ;
}
