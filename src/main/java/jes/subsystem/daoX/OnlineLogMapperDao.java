package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.OnlineLog;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 联机制表日志的数据访问接口。
 */
public interface OnlineLogMapperDao {
	/**
	 * 中文完成标志
	 */
	public static final String MISSION_COMPLETE = "任务完成[MISSION_COMPLETE].";
	/**
	 * 英文完成标志
	 */
	public static final String MISSION_COMPLETE_EN = "Mission Complete[MISSION_COMPLETE].";

	/**
	 * 获得所有与servcie id相关的制表日志，按照生成时间排序。
	 *
	 * @param log
	 *            带有service id的日志对象。
	 * @return 制表日志列表。
	 */
	@Select({ "select", "*", "from jes_online_log",
			"where THREAD_ID= #{threadId,jdbcType=VARCHAR}  order by LOG_TIME" })
	@ResultMap("BaseResultMap")
	List<OnlineLog> selectOnlineLogList(OnlineLog log);

	/**
	 * 获得指定service id和用户的中文完成标志日志。
	 *
	 * @param log
	 *            带有service id和用户id的日志对象。
	 * @return 制表日志列表。
	 */
	@Select({ "select", "*", "from jes_online_log",
			"where THREAD_ID = #{threadId,jdbcType=VARCHAR} ",
			" AND USER_ID = #{userId,jdbcType=VARCHAR}  AND ",
			" USER_ID = #{userId,jdbcType=VARCHAR} AND LOG_INFO in ('任务完成[MISSION_COMPLETE].', 'Mission Complete[MISSION_COMPLETE].')" })
	@ResultMap("BaseResultMap")
	List<OnlineLog> selectFinishFlag(OnlineLog log);

	/**
	 * 获得所有与servcie id相关的制表日志，按照生成时间排序大于LOGTIME值的对象。
	 *
	 * @param log
	 *            带有service id和日志时间的日志对象。
	 * @return 制表日志列表。
	 */
	@Select({
			"select",
			"*",
			"from jes_online_log",
			"where THREAD_ID= #{threadId,jdbcType=VARCHAR} AND LOG_TIME>#{logTime,jdbcType=VARCHAR}   order by LOG_TIME" })
	@ResultMap("BaseResultMap")
	List<OnlineLog> getonlineLogListByLogTime(OnlineLog log);

	/**
	 * 删除指定线程id的日志。
	 * 
	 * @param threadId
	 *            线程id。
	 * @return 删除个数。
	 */
	@Delete("delete from jes_online_log where THREAD_ID= #{threadId,jdbcType=VARCHAR}")
	int deleteLogByKey(String threadId);

	/**
	 * 查询指定用户在一定时间段内存在的线程id。
	 * @param userId 用户id
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 线程id及其最早日志时间
	 */
	@Select("select  thread_id ,min(log_time) from jes_online_log where user_id = #{0} and log_time > #{1} and log_time < #{2} and thread_id is not null group by thread_id  order by min(log_time) desc")
	@Results(value = {@Result(property = "key", column = "thread_id"),@Result(property = "value", column = "min(log_time)")})
	List<HashMap<String, String>> getThreadIds(String userId, String startTime, String endTime);

	/**
	 * 分页查询联机制表日志信息
	 * 
	 * @return 正式日志信息列表
	 */
	@SelectProvider(type = JesSqlProvider.class, method = "getOnlineLogList")
	@ResultMap("BaseResultMap")
	List<OnlineLog> getOnlineLogList(RowBounds rowBounds,
			Map<String, String> params);

	/**
	 * 分页查询联机制表日志信息总行数
	 * 
	 * @return 正式日志信息记数
	 */
	@SelectProvider(type = JesSqlProvider.class, method = "countOnlineLogList")
	int countOnlineLogList(Map<String, String> params);
}
