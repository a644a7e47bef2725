/*
 * Finds the scheduled tasks in every SchedulerTaskContainer bean, decides which containers this
 * cluster node owns, and starts each task that is due on its own thread. At startup, initContainer
 * writes one jes_dictionary row per container class, paired with this node's server name. runAll,
 * the entry point, rebuilds the shared tasks map from the containers. It reuses the task objects
 * kept from the last scan, so their status, last run date and min check date carry over. For each
 * waiting task, checkCanRunIt returns the data date or null. checkRunned then consults the stored
 * run state, and runTask starts a TaskRunnerThread. That thread sets the task to running and then
 * back to waiting on the same shared object.
 */
package jes.subsystem.s;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.pub.entity.ClusterNode;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.pub.runtime.TaskStatus;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 任务调度器:扫描本机的任务，执行任务。
 * 
 */
@Service
public class SchedulerTaskRunner {
	/**
	 * An offsetDay of -99 on a month task means "run on the 1st of the month" rather than a day
	 * offset.
	 */
	private static final int FIRST_DAY_IN_MONTH = -99;
	private static final Logger logger = Logger.getLogger(SchedulerTaskRunner.class);

	/** 所有任务缓存列表*/
	private Map<String, AbstractScheduledTask> tasks = Collections.synchronizedMap(new HashMap<String, AbstractScheduledTask>());
	
    /**
     * Read-only view, but backed by the live map, so callers see later scans' changes.
     */
    public Map<String, AbstractScheduledTask> getTasks() {
		return Collections.unmodifiableMap(tasks);
	}

    /**备份本机任务*/
	private Map<String, AbstractScheduledTask> backupOfTasks = new HashMap<String, AbstractScheduledTask>();
	
	@Autowired
	private SystemConfigDAO systemConfigDAO;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private AutoTaskRunner autoTaskRunner;
	@Autowired
	private WorkCalendarService workCalendarService;
	
	@PostConstruct
	void initContainer() {
		try {
			Map<String, SchedulerTaskContainer> containers = applicationContext.getBeansOfType(SchedulerTaskContainer.class);
			for (SchedulerTaskContainer stc : containers.values()) {
				try {
					// Pairs each container class name with this node's server name. Any exception
					// is swallowed, so a failed insert never stops startup.
					JdbcSupportDAO.getJdbcTemplate().update("INSERT INTO jes_dictionary (DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, SYSTEM_KEY, V1, V2, V3, SS_ID)VALUES ('jes_SCHEDULER_SERVER', ?, ?, null, null, 'N', null, null, null, 'BSYS')"
							, new Object[] { stc.getClass().getName(), clusterService.whoAmI().getServerName() });
				} catch (Exception e) {
					//do nothigs
				}
			}
		} catch (Exception e) {
			//do nothigs
		}

	}

	/**
	 * Rejects tasks without an id or frequency type. Otherwise it puts a task object into tasks,
	 * preferring the one kept from the previous scan.
	 */
	private void register4Self(AbstractScheduledTask t, Map<String, AbstractScheduledTask> backupOfTasks) {
		if (StringUtil.isEmpty(t.getTaskId())) {
			throw new JesDebugException(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.bxszqddtskid",null));
		} else if (StringUtil.isEmpty(t.getFrequenceType())) {
			throw new JesDebugException(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.bxszqdpd",null));
		}

		// The reused object keeps its runtime state. If the new definition differs by equals,
		// lastRunDate and minCheckDate are cleared so the task is re-evaluated under the copied
		// frequency, offset, start time and server.
		AbstractScheduledTask old = backupOfTasks.get(t.getTaskId());
		if (old != null) {
			tasks.put(t.getTaskId(), old);

			//检查注解对象的配置信息是否一致,不一致,以注解定义为准
			if (!old.equals(t)) {
				old.setLastRunDate(null);
				old.setMinCheckDate(null);
				old.setFrequenceType(t.getFrequenceType());
				old.setOffsetDay(t.getOffsetDay());
				old.setStartTime(t.getStartTime());
				old.setServerName(t.getServerName());
			}

		} else {
			tasks.put(t.getTaskId(), t);
			// Brand-new tasks start waiting, which runAll requires before it will run them.
			t.setStatus(TaskStatus.waiting);
		}
	}


	/**
	 * 外部调用入口
	 */
	public void runAll() {
		// While auto tasks are locked, nothing is rescanned and the tasks map keeps its previous
		// contents.
		if (clusterService.isAutoTaskLocked()) {
			logger.warn("当前时间段暂停自动任务扫描, now=" + DateUtil.getNowTime());
			return;
		}

		ClusterNode me = clusterService.whoAmI();
		List<String> myContainers = null;
		// A non-master node runs only the containers whose rows name its server. With no such rows
		// it logs all container names and returns.
		if (!clusterService.isMaster(me)) {
			myContainers = JdbcSupportDAO.getJdbcTemplate().queryForList("select DICT_KEY from jes_dictionary where DICT_VALUE=? and DICT_TYPE='jes_SCHEDULER_SERVER'",
					String.class, new Object[] { me.getServerName() });
			if (myContainers == null || myContainers.size() == 0) {
				String allSchedulerTaskContainer = "";
				for (SchedulerTaskContainer stc : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
					allSchedulerTaskContainer += ",";
					allSchedulerTaskContainer += stc.getClass().getName();
				}

				logger.info("JES.SchedulerTaskRunner only run on MASTER,I'm " + me.getServerName() + ",taskContainer:[" + allSchedulerTaskContainer + "],bye bye.");
				return;
			}
			String myContainer = "";
			for (String c : myContainers) {
				myContainer += ",";
				myContainer += c;
			}

			logger.info("JES.SchedulerTaskRunner can run on " + me.getServerName() + ",taskContainer:[" + myContainer + "].");
		} else {
			// The master gets the containers assigned to some other named server: a value that is
			// not null, not 'MASTER' and longer than one character. It later skips exactly those.
			myContainers = JdbcSupportDAO.getJdbcTemplate().queryForList("select DICT_KEY from jes_dictionary where (DICT_VALUE IS NOT NULL AND DICT_VALUE!='MASTER' AND " + FuncJdbcUtil.length("DICT_VALUE") + ">1) and DICT_TYPE='jes_SCHEDULER_SERVER'",
					String.class);
		}

		logger.info("JES.SchedulerTaskRunner running on on " + me.getServerName() + "...");
		logger.debug("JES.SchedulerTaskRunner开始获取任务实例...");

		// Old objects move to the backup so register4Self can reuse them. Tasks no longer listed
		// by any owned container drop out of tasks.
		this.backupOfTasks.putAll(tasks);
		tasks.clear();

		for (SchedulerTaskContainer stc : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
			logger.debug("JES.SchedulerTaskRunner正在获取SchedulerTaskContainer的任务实例," + stc.getClass().getName());
			logger.debug("JES.SchedulerTaskRunner正在检查任务所属Server,ServerName:[" + me.getServerName() + "];myContainers:" + StringUtil.jsonFromObject(myContainers));
			// Skips any container this node does not own. Example: a row for container X with
			// value "node2" makes the master skip X, while node2 finds X in its list and runs it.
			if ((!clusterService.isMaster(me) && myContainers == null) || (!clusterService.isMaster(me) && myContainers != null && !myContainers.contains(stc.getClass().getName()))
					|| (clusterService.isMaster(me) && myContainers.contains(stc.getClass().getName()))) {
				continue;
			}

			for (AbstractScheduledTask t : stc.list()) {
				logger.debug("JES.SchedulerTaskRunner正在获取" + stc.getClass().getName() + "的任务:" + t.getTaskId() + ",详情:" + t.toString());
				register4Self(t, this.backupOfTasks);
			}
		}

		// Clearing the backup makes sure removed tasks are not brought back on a later scan.
		this.backupOfTasks.clear();

		logger.debug("JES.SchedulerTaskRunner获取任务实例完成.");

		for (AbstractScheduledTask t : tasks.values()) {
			//如果当前任务今天可以执行
			String dataDate = checkCanRunIt(t);
			String taskKey = "[" + t.getTaskId() + "][" + dataDate + "]";
			logger.info("检查JAVA环境中任务实例运行状态" + taskKey + "[" + t.getStatus() + "]  dataDate:" + dataDate + ",detail:" + t.toString());
			// Tasks still running from an earlier scan are skipped, because only a waiting task
			// with a data date is considered.
			if (t.getStatus().equals(TaskStatus.waiting) && dataDate != null) {
				// This in-memory check avoids the stored lookup once this node has seen the date
				// completed.
				if (dataDate.equals(t.getLastRunDate())) {
					logger.info("当前数据日期的子任务已运行完成" + taskKey);
					t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.dqsjtqyjzxwb",null)
							+ dataDate);
					continue;
				}

				try {
					logger.info("检查子任务当天[数据库中存储]的运行状态" + taskKey);

					// Remembering the date here lets later scans stop at the in-memory check.
					if (t.checkRunned(dataDate)) {
						logger.info("当前数据日期的子任务已运行完成" + taskKey);
						t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.dqsjtqyjzxwb",null) + dataDate);
						t.setLastRunDate(dataDate);
						continue;
					}

					logger.info("任务开始执行:" + taskKey);
				} catch (Throwable e) {
					t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.bnhqdqsjrqyxzt",null)
							+ dataDate);
					logger.error("t.checkRunned(dataDate) - 不能获取运行状态" + taskKey, e);
					try {
						t.wirteLogger(dataDate, new ScheduledTaskResult().setSuccess(false).setMessage(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.bnhqyxzt",null) + "[" + t.getTaskId() + "][" + dataDate + "]"));
					} catch (Throwable e1) {
						logger.error("t.wirteLogger(获取运行状态) - 不能正常记录日志[" + t.getTaskId() + "][" + dataDate + "]", e1);
					}
					continue;
				}

				this.runTask(t, dataDate, taskKey);
			} else if (StringUtil.isBlank(t.getInfo())) {
				t.setInfo("今天任务不执行,未知状态(数据日期):" + dataDate);
			}
		}
	}

	/**
	 * 执行任务的线程
	 */
	private class TaskRunnerThread implements Runnable{
		private AbstractScheduledTask t;
		private String dataDate;
		private String taskKey;
 
		/**
		 * Captures the task, data date and log key for one run.
		 */
		TaskRunnerThread(AbstractScheduledTask t, String dataDate, String taskKey){
			this.t=t;
			this.dataDate=dataDate;
			this.taskKey=taskKey;
		}
		
		@Override
		public void run() {
			logger.info("开始运行子任务" + taskKey);
			if(t==null){
				logger.error("t is null ...");
				return;
			}
			
			t.setStatus(TaskStatus.running);

			ScheduledTaskResult r = null;
			try {
				// If runTask throws, r stays null and that null is what gets passed to
				// wirteLogger.
				r = t.runTask(dataDate);
			} catch (Throwable e) {
				logger.error("t.runTask(dataDate) - 子任务运行失败" + taskKey, e);
			} finally {
				if (t != null) {
					try {
						t.wirteLogger(dataDate, r);
					} catch (Throwable e) {
						logger.error("t.wirteLogger(子任务运行失败) - 不能正常记录日志[" + t.getTaskId() + "][" + dataDate + "]", e);
					}
				}
			}
			logger.info("子任务结束运行" + taskKey);

			// lastRunDate is not set here, so the next scan relies on checkRunned to see that this
			// date is done.
			t.setStatus(TaskStatus.waiting);		
		}
	}
	/**
	 * Starts a new, unpooled thread per call and returns at once, so the scan does not wait for
	 * the task.
	 */
	public void runTask(AbstractScheduledTask t, String dataDate, String taskKey) {
		new Thread(new TaskRunnerThread(t, dataDate, taskKey)).start();
	}

	/**
	 * Returns the data date the task should run for today, or null after writing the reason into
	 * the task's info. Putting minCheckDate at tomorrow makes later scans today return null early.
	 */
	private String checkCanRunIt(AbstractScheduledTask t) {
		// A minCheckDate after today means an earlier scan has already ruled out today.
		if (t.getMinCheckDate() != null && t.getMinCheckDate().compareTo(DateUtil.getToday()) > 0) {
			logger.debug("checkCanRunIt-minCheckDate passed:" + t);
			t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.jtbzcsjcrw",null)
					+ t.getMinCheckDate());
			return null;
		}

		//月初
		if (FIRST_DAY_IN_MONTH == t.getOffsetDay() && FrequenceType.month.equals(t.getFrequenceType())) {
			logger.info("checkCanRunIt (-99&&Month)" + t.getTaskId());

			// On the 1st, the data date comes from the month Frequence of today. On other days a
			// -99 month task falls through to the general path with that offset.
			if (1 == DateUtil.getTodayDay()) {
				logger.info("checkCanRunIt (-99&&Month)==1号下发,检查是否到启动时间" + t.getTaskId());
				return checkStartTime(t, Frequence.getInstance(DateUtil.getToday(), t.getFrequenceType()).getDataDate());
			}
		}

		// The candidate data date is today shifted by offsetDay.
		String dataDate = DateUtil.getOffsetDay(t.getOffsetDay());
		logger.info("checkCanRunIt getOffsetDay[" + t.getTaskId() + "]:" + dataDate + " " + t.getOffsetDay());

		String calendarId = t.getCalendarId();
		if(FrequenceType.day.equals(t.getFrequenceType()) && StringUtil.isNotBlank(calendarId) 
				&& !"NULL".equals(calendarId) && !"null".equals(calendarId)){

			// calendarId has the form "<ssId>_<calendar>". For example, "BSYS_cal1" gives ssId
			// "BSYS" and calendar "cal1". An id without "_" is a config error and never runs.
			String[] calendSplit = calendarId.split("_");
			if(calendSplit.length==1) {
				logger.error("工作日历配置错误!");
				return null;
			}

			String ssId = calendSplit[0];
			String calendarIdInSs = calendarId.replace(ssId+"_", "");
			if(!this.workCalendarService.judgeWorkDay(ssId, calendarIdInSs, dataDate)){
				logger.info("checkCanRunIt 日报非工作日不必下发"+t.getTaskId());
				t.setMinCheckDate(DateUtil.getTomorrow());
				t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.fgzrbzxrw",null));
				return null;
			}
		}

		Frequence f = Frequence.getInstance(dataDate, t.getFrequenceType());

		logger.info("checkCanRunIt Frequence:[" + t.getTaskId() + "]:" + f);

		// The task is due only when the Frequence built for the candidate date reports that same
		// date as its data date. Otherwise today is skipped until tomorrow.
		if (f == null || !f.getDataDate().equals(dataDate)) {
			t.setMinCheckDate(DateUtil.getTomorrow());
			logger.info("checkCanRunIt t.getMinCheckDate()[" + t.getTaskId() + "]:" + t.getMinCheckDate());
			t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.jtbbzxrw",null));
			return null;
		} else {
			logger.info("checkCanRunIt compareToHHMM:[" + t.getTaskId() + "]:" + t.getStartTime());
			return checkStartTime(t, dataDate);
		}
	}

	/** 
	 * @return dataDate:运行可以运行这个任务 
	 **/
	private String checkStartTime(AbstractScheduledTask t, String dataDate) {
		// Compares the current time string with startTime by string order, so both must share one
		// fixed-width format for string order to match time order.
		if (DateUtil.getNowHHMM().compareTo(t.getStartTime()) >= 0) {
			t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.jtxzzbzxrw",null)
					+ dataDate);
			return dataDate;
		} else {
			t.setInfo(MessagesSupport.getLoggerMessage("jes-api.src.jes.subsystem.s.SchedulerTaskRunner.jtzxrwdmydsj",new Object[] { dataDate })
					+ " startTime:[" + t.getStartTime() + "].");
			return null;
		}
	}
}
