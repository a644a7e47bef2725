/*
 * Runs scheduled tasks kept in the AutoTaskMapper tables. At startup it collects every
 * jes.pub.runtime.Runnable bean by name, resets all task locks to "N" and runs the daily tasks
 * once. runEachDay and runEach10Mins check the cluster pause flag and the current node, select
 * their tasks and pass each one to runAutoTask. runAutoTask filters by server name, takes a
 * database lock unless the task is marked "*", runs the task as SQL, a reflectively created class
 * or a named bean, then writes back the lock and the last run time.
 */
package jes.subsystem.s;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.pub.entity.AutoTask;
import jes.pub.entity.ClusterNode;
import jes.subsystem.dao.AutoTaskMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class AutoTaskRunner {
	private static final Logger logger = Logger.getLogger(AutoTaskRunner.class);
	@Autowired
	private AutoTaskMapper autoTaskMapper;
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	@Autowired
	private ClusterService clusterService;
	/**
	 * 所有IOC方式配置的Task，以beanName为key
	 */
	private Map<String, jes.pub.runtime.Runnable> allAutoTask;
	@Autowired
	private ApplicationContext applicationContext;

	@PostConstruct
	public void getAllAutoTaskInSpring() {
		// The bean map must exist before runEachDay, because IOC tasks are looked up in it.
		initAllTaskBean();

		// 在app启动时，更新自动任务都为不运行状态
		try {
			// A failure here is only logged, so startup continues and the daily run is still
			// attempted.
			autoTaskMapper.updateLockToN();
		} catch (Exception e) {
			logger.warn("getAllAutoTaskInSpring()", e);
		}

		// 启动时手工触发一次每日任务
		runEachDay();
	}

	private void initAllTaskBean() {
		allAutoTask = new HashMap<String, jes.pub.runtime.Runnable>();
		// Keys are Spring bean names, which IOC tasks give as their task instance.
		for (Map.Entry<String, jes.pub.runtime.Runnable> r : applicationContext.getBeansOfType(jes.pub.runtime.Runnable.class).entrySet()) {
			allAutoTask.put(r.getKey(), r.getValue());
		}
		logger.debug(allAutoTask);
	}

	public final void runEachDay() {
		if (clusterService.isAutoTaskLocked()) {//常规调度时才判定！
			logger.warn("当前时间段暂停自动任务扫描, now=" + DateUtil.getNowTime());
			return;
		}
		ClusterNode me =null;
		try {
			// An exception from whoAmI is swallowed and treated like a null node, so the daily run
			// is skipped.
			me= clusterService.whoAmI();
		}catch(Exception e) {}

		if (me ==null) {
			return;// 集群节点都没有组件好直接退出。
		}
		if (!clusterService.isCalcServer(me)) {//只允许计算节点定时调度触发。
			logger.info("AutoTaskRunner.runEachDay only run on CalcServer,I'm a " + me.getRunMode() + ",can't run autoTask.");
			return;
		}

		logger.info("AutoTaskRunner.runEachDay() - 开始执行.  @" + me);
		try {
			for (AutoTask at : autoTaskMapper.selectByRunner("DAY")) {
				runAutoTask(at, me);
			}
		} catch (Throwable e) {
			logger.error("AutoTaskRunner.runEachDay() - Exception", e);
		}
		logger.info("AutoTaskRunner.runEachDay() - 执行完成.");
	}

	public final void runEach10Mins() {

		if (clusterService.isAutoTaskLocked()) {//常规调度时才判定！
			logger.warn("当前时间段暂停自动任务扫描, now=" + DateUtil.getNowTime());
			return;
		}

		// Unlike the daily run, exceptions from whoAmI are not caught here and there is no
		// calc-server check. The server-name filter in runAutoTask still applies.
		ClusterNode me= clusterService.whoAmI();
		logger.info("AutoTaskRunner.runEach10Mins() - 开始执行. @" + me);
		try {
			for (AutoTask at : autoTaskMapper.selectAllMins()) {
				DateTime lastRunTime = DateUtil.formatDateTime(at.getLastRunTime(), "yyyy-MM-dd HH:mm:ss");
				// The runner text such as "30mins" is upper-cased and its first "MINS" removed,
				// giving 30. The task then reruns once the last run is older than 30 - 5 = 25
				// minutes. For "10MINS" the gap is 5 minutes.
				int mins = Integer.parseInt(at.getTaskRunner().toUpperCase().replaceFirst("MINS", ""));
				// 上次运行时间 lastRunTime 后间隔未到(设定分钟数-5分钟)就不再次运行，"*"表示所有服务器都运行
				if (null == lastRunTime || lastRunTime.isBefore(new Date().getTime() - (mins - 5) * 60 * 1000)
						|| "*".equals(at.getServerName())) {
					runAutoTask(at, me);
				}
			}
		} catch (Throwable e) {
			logger.error("AutoTaskRunner.runEach10Mins() - Exception", e);
		}
		logger.info("AutoTaskRunner.runEach10Mins() - 执行完成.");
	}


	/**
	 * 重置autoTaskLocked标志。
	 */
	private void resetAutoTaskLocked(){
	}

	/**
	 * 在允许的服务器上执行自动任务，执行后释放锁并更新上次运行时间。
	 *
	 * @param at
	 * @param me
	 */
	private void runAutoTask(AutoTask at, ClusterNode me) {
		// 只允许在哪个服务器上执行
		if (!("*".equals(at.getServerName()) || StringUtil.isEmpty(at.getServerName())) && !at.getServerName().equals(me.getServerName())) {
			// A task runs here when its server name is "*", empty, or equal to this node's name.
			logger.info("AutoTask(Id):[" + at.getTaskId() + "] only run on " + at.getServerName() + ",I'm " + me.getServerName() + ",can't run it:" + at.toString());
			return;
		}

		if (logger.isInfoEnabled())
			logger.info("AutoTaskRunner.run() - 开始执行." + at.toString());

		if (!"*".equals(at.getServerName())) { // 特殊的全服务器运行。不存在竞争的可能！
			// Checks the lock value as read by the select, before trying the database update.
			if (!"N".equals(at.getRunLock())) {
				logger.info("由于任务已经再执行中，所以不能再次执行." + at.getTaskId());
				return;
			}

			// Only the returned row count decides. Anything other than 1 means another runner
			// holds the task, and this one backs out.
			at.setRunLock("Y");
			// 给Task上锁，防止被执行两次。
			// 更新执行状态，如果已经不为"N",则说明有人抢先一步了，只能退出。
			if (1 != autoTaskMapper.updateLockByPrimaryKey(at)) {
				logger.info("由于任务已经再执行中，所以不能再次执行." + at.getTaskId());
				return;
			}
		}

		String taskType = at.getTaskType();
		String taskInstance = at.getTaskInstance();
		String errorMsg = null;
		if ("SQL".equals(taskType)) {
			try {
				// Date variables from DateUtil are substituted into the SQL text before it runs.
				taskInstance = StringUtil.makeTruthString(taskInstance, DateUtil.getDataDateVars());
				jdbcSupportDAO.executeSql(taskInstance);
			} catch (Exception e) {
				// errorMsg only serves as a failure flag. Its text is never stored.
				errorMsg = "9999-12-31";
				logger.error("run() - SQL:" + taskInstance, e);
			}
		} else if ("CLASS".equals(taskType)) {
			try {
				// A new instance is created by reflection on each run, so the class needs a public
				// no-argument constructor.
				jes.pub.runtime.Runnable runable = (jes.pub.runtime.Runnable) Class.forName(taskInstance).newInstance();
				runable.setJdbcTemplate(JdbcSupportDAO.getJdbcTemplate());
				runable.run(at.getTaskConfig());
			} catch (Exception e) {
				errorMsg = "9999-12-31";
				logger.error("run() - CLASS:" + taskInstance, e);
			}
		} else if ("IOC".equals(taskType)) {
			try {
				jes.pub.runtime.Runnable runable = allAutoTask.get(taskInstance);
				if (null != runable) {
					runable.setJdbcTemplate(JdbcSupportDAO.getJdbcTemplate());
					runable.run(at.getTaskConfig());
				} else {
					logger.error("run() - IOC:未找到自动任务" + taskInstance);
					// Reloads the bean map and retries once. If the bean is still missing, the
					// task is marked as failed.
					initAllTaskBean();
					runable = allAutoTask.get(taskInstance);
					if (null != runable) {
						logger.error("run() - IOC:未找到自动任务" + taskInstance + ";重新加载后，找到该服务。");
						runable.setJdbcTemplate(JdbcSupportDAO.getJdbcTemplate());
						runable.run(at.getTaskConfig());
					}else{
						errorMsg = "9999-12-31";
					}
				}
			} catch (Exception e) {
				errorMsg = "9999-12-31";
				logger.error("run() - IOC:" + taskInstance, e);
			}
		} else {
			// Unknown types leave errorMsg null, so they are recorded as a successful run at the
			// current time.
			logger.error("不支持的任务类型:[" + taskType + "]", null);
		}
		// Task exceptions are caught above, so the lock is released and persisted after failures
		// too.
		at.setRunLock("N");

		// After a failure the last run time becomes midnight today. A 30-minute task therefore
		// qualifies again at the next scan, as long as it is past 00:25.
		if (errorMsg == null)
			at.setLastRunTime(DateUtil.getNowTime());
		else
			at.setLastRunTime(DateUtil.getToday() + " 00:00:00");

		autoTaskMapper.updateByPrimaryKey(at);
		return;
	}
}
