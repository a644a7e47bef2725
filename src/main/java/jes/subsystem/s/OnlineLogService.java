/*
 * Writes and reads rows of the online log through OnlineLogMapper. info, warn and error put an
 * HTML label in front of the text, in Chinese or English depending on the current login's
 * language. They then go through the private four-argument insertOnlineLog, which stamps the
 * current time, cuts the text to 2000 characters and inserts a row. insertFinishFlag writes a
 * fixed completion message, and checkFinishFlag asks the mapper for finish rows for a thread and
 * user. insertOnlineLogOfDepend records a dependency check under a composite thread id. The
 * remaining methods pass conditions and RowBounds paging to mapper queries.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfoKey;
import jes.pub.entity.OnlineLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.OnlineLogMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 在线日志记录
 */
@Service
public class OnlineLogService {
  
  private static final Logger logger = Logger.getLogger(OnlineLogService.class);
  
  /**
   * The labels are HTML spans, so the stored log text carries markup for whatever view renders it.
   * isEn() picks the _EN set.
   */
  private static final String MSG_TYPE_INFO = "<span style=\"color:blue;\">[信息]</span> ";
  private static final String MSG_TYPE_WARN = "<span style=\"color:orange;\">[警告]</span> ";
  private static final String MSG_TYPE_ERROR = "<span style=\"color:red;\">[错误]</span> ";

  private static final String MSG_TYPE_INFO_EN = "<span style=\"color:blue;\">[infor]</span> ";
  private static final String MSG_TYPE_WARN_EN = "<span style=\"color:orange;\">[warn]</span> ";
  private static final String MSG_TYPE_ERROR_EN = "<span style=\"color:red;\">[error]</span> ";

	@Autowired
	private OnlineLogMapper onlineLogMapper;
	
	/**
	 * 插入【信息】日志
	 * @param threadId 线程号
	 * @param logInfo
	 * @param userId 加工账户，<strong>务必赋真实用户</strong>，方便系统审计。</br>
	 * 经常有<strong>为方便</strong>在传递“userId”变量时，传递成“admin”，这很危险
	 * @return
	 */
	public int info(String threadId, String logInfo, String userId) {
      // The label is added before the 2000-character cut, so it counts toward that limit.
      return insertOnlineLog(threadId, (isEn() ? MSG_TYPE_INFO_EN : MSG_TYPE_INFO) + logInfo,
			userId);
	}

	/**
	 * 插入【警告】日志
	 * @param threadId 线程号
	 * @param logInfo
	 * @param userId
	 * @return
	 */
	public int warn(String threadId, String logInfo, String userId) {
      return insertOnlineLog(threadId, (isEn() ? MSG_TYPE_WARN_EN : MSG_TYPE_WARN) + logInfo,
			userId);
	}

	/**
	 * 插入【错误】日志
	 * @param threadId 线程号
	 * @param logInfo
	 * @param userId
	 * @return
	 */
	public int error(String threadId, String logInfo, String userId) {
      return insertOnlineLog(threadId, (isEn() ? MSG_TYPE_ERROR_EN : MSG_TYPE_ERROR) + logInfo,
          userId);
	}
	
	/**
	 * 依结构查询ONLINE_LOG表
	 * @param online 查询条件，如：threadId, userId, logInfo等
	 * @return
	 */
	public List<OnlineLog> getonlineLogList(OnlineLog online) {
		return this.onlineLogMapper.selectOnlineLogList(online);
	}
	
	/**
	 * 依结构查询ONLINE_LOG表
	 * @param online 查询条件，如：threadId, userId, logInfo等
	 * @return
	 */
	public List<OnlineLog> getonlineLogListByLogTime(OnlineLog online) {
		return this.onlineLogMapper.getonlineLogListByLogTime(online);
	}
	
	/**
	 * Every writer except insertOnlineLogOfDepend ends here. The info log shows the full text as
	 * it was before the cut.
	 */
	private int insertOnlineLog(String threadId, String logTime, String logInfo, String userId) {
		if (logger.isInfoEnabled()) {
			logger.info(
					"insertOnlineLog(String, String, String, String) - threadId=" + threadId
							+ ", logTime=" + logTime + ", logInfo=" + logInfo + ", userId="
							+ userId);
		}		
		OnlineLog online = new OnlineLog();
		online.setThreadId(threadId);
		online.setLogTime(logTime);
		// The log text is limited to 2000 characters through StringUtil.safeCut.
		online.setLogInfo(StringUtil.safeCut(logInfo, 2000));
		online.setUserId(userId);
		// Returns the mapper's insert result.
		return this.onlineLogMapper.insertSelective(online);
	}
	
	/**
	 * 插入日志信息
	 * @param threadId 线程号
	 * @param logInfo 日志信息
	 * @param userId
	 * @return
	 */
	@Deprecated
	public int insertOnlineLog(String threadId, String logInfo, String userId) {
		// Stamps the row with the current time from DateUtil.getNowTimeMillisecond.
		return insertOnlineLog(threadId, DateUtil.getNowTimeMillisecond(), logInfo, userId);
	}
	
	/**
	 * 插入任务完成的标识，<br />
	 * 日志信息是【"任务完成[MISSION_COMPLETE]."】。
	 * @param threadId
	 * @param userId
	 * @return
	 */
	public int insertFinishFlag(String threadId, String userId) {
      // Both language variants carry the same MISSION_COMPLETE token, so the marker differs only
      // in its readable part.
      return insertOnlineLog(threadId, DateUtil.getNowTimeMillisecond(),
          isEn() ? "Mission Complete[MISSION_COMPLETE]." : "任务完成[MISSION_COMPLETE].",
          userId);
	}
  
  private boolean isEn() {
    // With no login, Chinese labels are used.
    if (null != LoginManager.getLogin() && LoginManager.getLogin().isEnLanguage()) {
      return true;
    }
    return false;
  }

	/**
	 * 检测是否完成
	 * @param threadId
	 * @param userId
	 * @return
	 */
	public boolean checkFinishFlag(String threadId, String userId) {
		OnlineLog online = new OnlineLog();
		online.setThreadId(threadId);
		online.setUserId(userId);
		List<OnlineLog> finishLogs = onlineLogMapper.selectFinishFlag((online));
		// True when the mapper returns at least one row for this thread and user.
		return finishLogs.size() > 0;
	}
	
	/**
	 * 为相应依赖记录依赖日志，<br />
	 *   调用前，需设置登录信息，如：登录账户等。
	 * @param key
	 * @param dataDate
	 * @param isSuccess 依赖是成功还是失败
	 * @param dependSql 依赖sql
	 * @return
	 */
	public int insertOnlineLogOfDepend(DependInfoKey key, String dataDate, Boolean isSuccess, String dependSql) {
		OnlineLog online = new OnlineLog();
		// Builds the thread id from four parts, for example ssId 10, busId 7, forWhat X and
		// dataDate D1 give "10_7_X_D1".
		online.setThreadId(key.getSsId() + "_" + key.getBusId() + "_" + key.getForWhat() + "_" + dataDate);
		// Y: Success, N: Fail
		online.setV1(isSuccess ? "Y" : "N");
		// v2 holds the dependency type and v3 the flag id. Unlike info, warn and error, the log
		// text below is the raw SQL with no level label.
		online.setV2(key.getDependType());
		online.setV3(key.getFlagId());
		online.setLogTime(DateUtil.getNowTimeMillisecond());
		// 截断至2000字符
		online.setLogInfo(StringUtil.safeCut(dependSql, 2000));
		online.setUserId(LoginManager.getLogin().getUserId());
		return this.onlineLogMapper.insertSelective(online);
	}
	
	/**
	 * 插入日志信息
	 * @param logInfo 日志信息
	 * @return
	 */
	@Deprecated
	public int insertOnlineLog(String logInfo) {
		// Takes both the thread id and the user from the current login, so a login must be set.
		return insertOnlineLog(LoginManager.getLogin().getThreadId(), DateUtil.getNowTimeMillisecond(), logInfo, LoginManager.getLogin().getUserId());
	}
	
	/**
	 * 根据查询条件，获取ThreadIds，和用户操作描述
	 * 
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public List<HashMap<String, String>> getThreadIds(String userId, String startDate, String endDate) {
		// Each row must carry key and value. They are combined by StringUtil.idNameText into
		// keyValue for display.
		List<HashMap<String, String>> result = this.onlineLogMapper.getThreadIds(userId, startDate, endDate);
		for (HashMap<String, String> map : result) {
			map.put("keyValue", StringUtil.idNameText(map.get("key"), map.get("value")));
		}
		HashMap<String, String> pleaseSelectItem = new HashMap<String, String>();
		pleaseSelectItem.put("key", "");
		pleaseSelectItem.put("keyValue", MessagesSupport.getMessage("jes.res.js.app.Application.qxz", null, "请选择", null));
		// A placeholder entry with an empty key goes to index 0, so the returned list starts with
		// the "please select" item. Its text comes from the message key, with 请选择 as the fallback.
		result.add(0, pleaseSelectItem);
		return result;
	}
	
	/**
	 * 查询onlineLog语句
	 * @return
	 */
	public List<OnlineLog> getOnlineLogList(Map<String, String> map, int start, int limit) {
		// start is the offset of the first row and limit the maximum row count. countOnlineLogList
		// gives the total for the same map.
		return this.onlineLogMapper.getOnlineLogList(new RowBounds(start, limit),map);
	}
	
	/**
	 * 统计onlineLog总数
	 * @return
	 */
	public int countOnlineLogList(Map<String, String> map) {
		return this.onlineLogMapper.countOnlineLogList(map);
	}
	
	/**
	 * 返回DNA任务的在线日志列表
	 * @param start
	 * @param limit
	 * @param condition
	 * @return
	 */
	public List<HashMap<String, String>> getDnaOwlOnlineLogs(int start, int limit, Map<String, String> condition) {
		// Paged like getOnlineLogList; getDnaOwlOnlineLogCount supplies the matching total.
		return this.onlineLogMapper.getDnaOwlOnlineLogs(new RowBounds(start, limit), condition);
	}
	
	/**
	 * 统计DNA任务的在线日志总数
	 * @param condition 查询条件
	 * @return
	 */
	public int getDnaOwlOnlineLogCount(Map<String, String> condition) {
		return this.onlineLogMapper.getDnaOwlOnlineLogCount(condition);
	}
	
}
