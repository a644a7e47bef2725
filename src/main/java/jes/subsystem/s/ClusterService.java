/*
 * Registers this JVM as a cluster node in the database, keyed by its host IP list and its store
 * path, and works out its run mode (FOREGROUND, BACKGROUND or BOTH) and its server name (MASTER or
 * a UUID). A refresh loop, started by reInit and repeating every 10 minutes, writes the heartbeat,
 * may take over an outaged MASTER, reloads job definitions into djobRegCache, and starts or stops
 * the calc loop. On BACKGROUND and BOTH nodes the calc loop polls waiting job instances, claims
 * them with conditional updates, checks dependencies and group locks, and hands them to
 * AsynRunner. AsynRunner calls a Spring bean method by reflection and records success, retry or
 * failure. issuedDjob creates the WAITTING instances that the calc loop later picks up.
 */
package jes.subsystem.s;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.entity.ClusterNode;
import jes.pub.entity.ClusterNodeKey;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.entity.DjobLock;
import jes.pub.entity.DjobReg;
import jes.pub.entity.RuntimeDjobReg;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.DBType;
import jes.pub.runtime.Djob;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.pub.runtime.djob.Scheduler;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.dao.DjobLockMapper;
import jes.subsystem.dao.DjobRegMapper;
import jes.tools.EasyMap;
import jes.tools.LoopRunner;
import jes.utils.BeanUtil;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

/*******************************************************************************
 * 集群机器定时扫描. 线程:
 * <br>1> "JES-ClusterService-Refresh-Thread线程"每10分钟更新本机状态；并拉起"JES-ClusterService-Calc-Thread线程"
 * <br>2> "JES-ClusterService-Calc-Thread线程"扫描并分发待执行的作业
 * <br>3> 多个 JES-AsynRunner-Thread线程.工作线程.
 */
@Service
public class ClusterService {
	/**
	 * Used as both start and end of a window that never contains the current time, which means
	 * "not locked". The current time is compared as a 12-digit date plus HHmm number, and this
	 * value lies in the past, so now <= end is never true.
	 */
	private static final String THE_ZERO_TIME = "197001010000";// 周期排程格式锁定时候时间
	/**
	 * Attribute keys under which asynjob stores the running instance and its definition on the
	 * worker thread's Login, so job code can read them.
	 */
	public static final String THE_DJOB = "THE_DJOB";
	public static final String THE_DJOB_REG = "THE_DJOB_REG";
	/**
	 * Server name of the single master node; all other nodes carry a UUID or the name given in
	 * server.name.
	 */
	private static final String _MASTER = "MASTER";

	private final static Logger logger = Logger.getLogger(ClusterService.class);
	/**
	 * Run mode values are stored in ClusterNode.runMode and may be forced with the server.mode
	 * system property. Only BACKGROUND and BOTH pass isCalcServer and so run the calc loop.
	 */
	public final String MODE_WEB_SERVER = "FOREGROUND";// server.mode:
														// FOREGROUND-前台/BACKGROUND-后台/BOTH-兼职
	public final String MODE_CALC_SERVER = "BACKGROUND";
	public final String MODE_FULL_SERVER = "BOTH";
	public final String FLAG_NO = "N";
	public final String FLAG_YES = "Y";
	public final String PASS = "通过";
	public final String NOPASS = "未通过";
	public final String FAILURE = "检查错误";

	@Autowired
	private ClusterRegMapper clusterRegMapper;
	@Autowired
	private AsynRunner asynRunner;

	/**
	 * 刷新集群状态,集群集群选举等.
	 */
	private LoopRunner timerRefresh = null;
	/** 计算任务线程. */
	private LoopRunner timerCalc = null;

	@Autowired
	private DjobInstanceMapper djobInsMapper;
	@Autowired
	private DjobRegMapper djobRegMapper;
	@Autowired
	private DjobLockMapper djobLockMapper;
	@Autowired
	private DependService dependService;
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private SystemConfigDAO systemConfigDAO;


    /**
     * Written only by resetAutoTaskLocked on the refresh thread and read by the calc thread, hence
     * volatile.
     */
    private volatile boolean autoTaskLocked = false;
    public boolean isAutoTaskLocked() { return autoTaskLocked; }

	/**
	 * 作业定义缓存, 由刷新线程定期重载.
	 */
	private Map<String, RuntimeDjobReg> djobRegCache = new HashMap<String, RuntimeDjobReg>();

	/** 我所在机器. */
	private volatile ClusterNode me;
	/** 后台机器数量. */
	private volatile int countOfBackGround = 0;
	/** 兼职机器数量. */
	private volatile int countOfBoth = 0;

	/**
	 * Cached result of getMyIp: up to three IPv4 addresses joined by ';'. It is null until the
	 * first call. It also forms the host part of this node's primary key.
	 */
	private volatile String myIp = null;
	/** 执行调度线程是否已经启动. */
	private volatile boolean calcSchedulerRunning = false;
	/**
	 * Set while a scan is in progress, so that a calc tick arriving during a long scan returns at
	 * once instead of scanning again.
	 */
	private volatile boolean tryRunDjobRunning = false;
	
	/**
	 * Last AUTO_TASK_LOCKED_DURING value seen. It is used only to log when the setting changes.
	 */
	String preAutoTaskLockedDuring=null;

	/**
	 * Time of the last calc tick that was not locked, exposed through getCalcHeartTime.
	 */
	private volatile String calcHeartTime = DateUtil.getNowTime();

	/**
	 * init
	 */
	@PostConstruct
	public final void init() {
		//计算机与存储路径作为主键.
		reInit();
	}

	/**
	 * Loads this node's row, or builds a new one, and decides its run mode. initClusterInfo then
	 * sets its name, status and IP, and the row is written back. Only on the first call are locks
	 * held under this name released. Any existing refresh loop is replaced, and calc is tried at
	 * once. Calling it again rebinds the node.
	 */
	public void reInit() {
		ClusterNode cr = null;
		try {
			String host = getMyIp();
			String storePath = JesContextLoaderListener.getAppStorePath();
			ClusterNodeKey key = new ClusterNodeKey(host, storePath);
			try {
				// A lookup error is swallowed and treated as "not registered yet".
				cr = clusterRegMapper.selectByPrimaryKey(key);
			} catch (Exception e1) {
				// ignore
			}
			// For a new node the server.mode property decides the mode. Without it the node
			// becomes FOREGROUND when another background node is registered, and BOTH otherwise.
			if (cr == null) {// 从未绑定过,包含兼职一说.
				cr = new ClusterNode();
				cr.setHost(host);
				cr.setStorePath(storePath);
				// 判断本机状态
				if (MODE_CALC_SERVER.equals(System.getProperty("server.mode"))) {
					cr.setRunMode(MODE_CALC_SERVER);
				} else if (MODE_WEB_SERVER.equals(System.getProperty("server.mode"))) {
					cr.setRunMode(MODE_WEB_SERVER);
				} else if (cr.getRunMode() == null) {
					// 存在其他后台服务器时,本机为前台服务.
					List<ClusterNode> l = clusterRegMapper.selectAllBackGroundNotMe(key);
					if (l != null && l.size() > 0)
						cr.setRunMode(MODE_WEB_SERVER);
					else {// 默认：兼职
						cr.setRunMode(MODE_FULL_SERVER);
					}
				}
				initClusterInfo(cr);
				try {
					// If the insert fails while the chosen name is MASTER, the row is inserted
					// once more under a random UUID name. A failure of that second insert reaches
					// the outer catch.
					clusterRegMapper.insert(cr);
				} catch (Exception e1) {
					if (_MASTER.equals(cr.getServerName())) {
						cr.setServerName(UUID.randomUUID().toString());
						clusterRegMapper.insert(cr);
					} else
						logger.error("clusterRegMapper.insert(cr)" + cr, e1);
				}
			} else {// 已绑定
				// For a registered node a non-empty server.mode replaces the stored mode.
				// Otherwise a stored BOTH or empty mode is demoted to FOREGROUND when another
				// background node exists.
				if (!StringUtil.isEmpty(System.getProperty("server.mode"))) {
					// 以用户配置为准
					cr.setRunMode(System.getProperty("server.mode"));
				} else {
					List<ClusterNode> l = clusterRegMapper.selectAllBackGroundNotMe(key);
					if (l != null && l.size() > 0) {
						if (MODE_FULL_SERVER.equals(cr.getRunMode()) || StringUtil.isEmpty(cr.getRunMode()))
							cr.setRunMode(MODE_WEB_SERVER);
					}
				}
				initClusterInfo(cr);
				clusterRegMapper.updateByPrimaryKey(cr);
			}
			// me is published before any loop starts, so both loops and tryStartCalc see this row.
			me = cr;
			// refresh timer
			if (timerRefresh != null) {// reInit
				// When this is a re-call, the running refresh loop is cancelled and the lock
				// tables are left alone.
				timerRefresh.cancel();// stop quietly
			} else if (me != null) {// init
				// On the first call, instance locks and group locks still recorded under this
				// server name are released before this node claims any job.
				djobInsMapper.releaseAllLockOfme(me.getServerName());
				djobLockMapper.releaseAllLockOfme(me.getServerName());
			}

			timerRefresh = new LoopRunner("JES-ClusterService-Refresh-Thread");
			timerRefresh.schedule(new TimerTask() {

				// Mode last used to initialise AsynRunner. Because it starts as null, the runner
				// is initialised on the first tick and again whenever the stored mode changes.
				private String oldRunMode = null;

				@Override
				public void run() {

					// The lock flag is recomputed only here, at the start of each refresh tick. So
					// a lock window takes effect, and ends, up to one refresh period late. While
					// locked, this tick also skips the heartbeat and the reload.
					ClusterService.this.resetAutoTaskLocked();
					if (isAutoTaskLocked()) {
						logger.warn("当前时间段暂停自动任务扫描, now=" + DateUtil.getNowTime());
						return;
					}

					// This uses the same monitor as tryStartCalc and doTryRunDjob, so a refresh
					// waits for a scan in progress and cannot change me halfway through a scan.
					synchronized (ClusterService.this) {
						try {
                            // Re-reads this node's row, so changes made directly in the table,
                            // such as the run mode, take effect on the next tick.
                            me = whoAmI();// 保存本机集群信息
                    		clusterRegMapper.updateHeartTime(me);
							// These counts feed the share ratio in doTryRunDjob.
							countOfBackGround = clusterRegMapper.selectCountOfBackGround();
							countOfBoth = clusterRegMapper.selectCountOfBoth();
                            if (me.getRunMode() != null && !me.getRunMode().equals(oldRunMode)) {
                                oldRunMode = me.getRunMode();
                                initAsynRunner(me);
                            }
                        	clusterRegMapper.updateOutage();
							// 检查自动启动MASTER.
							if (StringUtil.isY(JesConfig.getConfigValue("AUTO_SET_MASTER_WHEN_MASTER_OUTAGE", FLAG_NO))) {
								ClusterNode m = clusterRegMapper.selectMaster();
								if (m != null && "OUTAGE".equals(m.getStatus())) {// MASTER超时了
									// The takeover happens only if the outaged master is not
									// BACKGROUND-only and this node's name is UUID-length (36
									// characters), that is, not already MASTER nor a custom
									// server.name. The old master is renamed to a fresh UUID
									// before this node becomes MASTER, and me is then reloaded.
									if (!isOnlyCalcServer(m) && me.getServerName().length() == UUID.randomUUID().toString().length()) { // 我不是后台服务器，集群执行任务唯一的需要保护自己.
										clusterRegMapper.updateMasterToUUID(UUID.randomUUID().toString());
										// UPDATE
										clusterRegMapper.updateServernameToMaster(me);
										me = whoAmI();// 保存本机集群信息
									}
								}
							}
							// 刷新主任务定义,因为部分做出改变,所以直接先从数据库读出来
							List<DjobReg> list = djobRegMapper.selectAll();
							for (DjobReg djobReg : list) {
								djobRegCache.put(djobReg.getDjobId(), new RuntimeDjobReg(djobReg));
							}
							// 尝试启动调度线程
							tryStartCalc();
							// 如果我不是后台服务,停止调度线程.
							if (!isCalcServer(me) && calcSchedulerRunning) {
								stopCalc();
							}
						} catch (Exception e) {
							logger.error("JES-ClusterService-Thread $TimerTask.run()", e); 
						}

					}
				}
			}, 1, 10 * 60 * 1000);// delay,period

			// Calc is also tried directly, so a calc-capable node does not depend on the refresh
			// loop to begin scanning.
			tryStartCalc();

		} catch (Exception e1) {
			// If registration fails at any step, the worker runner is still initialised.
			logger.error("没有正常注册Cluster信息", e1);
			// 随着初始化,检查本机信息符合性
			initAsynRunner(cr);
		}
	}

    /**
     * A parse error clears the lock, so a bad setting never stops scanning. When the current time
     * falls inside the parsed window, both ends included, the flag is set. Log lines mark
     * entering, staying in and leaving the window.
     */
    private void resetAutoTaskLocked() {
		/*
		格式 X:N hhmm+m
		X: W-每周第N天(1-7), M-每月第N天, D-每天
		hhmm: 开始锁定时间, m: 锁定分钟数, m为0表示不锁定.
		*/
    	String autoTaskLockedDuring= JesConfig.getConfigValue("AUTO_TASK_LOCKED_DURING", "W:1 0000+0");
    	if( !autoTaskLockedDuring.equals(this.preAutoTaskLockedDuring)) {
    		//配置发生改变
    		logger.warn("AUTO_TASK_LOCKED_DURING changed,now value="+autoTaskLockedDuring);
    		this.preAutoTaskLockedDuring=autoTaskLockedDuring;
    	}
    	
		HashMap<String, String> lockWindow=null;
    	try {
    		lockWindow = parserLockedString(autoTaskLockedDuring);
    	}catch(Exception e) {
    		logger.error("参数AUTO_TASK_LOCKED_DURING定义异常,不能锁定自动扫描程序===需要的格式: 【X:N hhmm+m】;现设置值:"+autoTaskLockedDuring,e);
    		autoTaskLocked=false;
    		return;
    	}
    	
    	// Builds the current time as today's date followed by HHmm, and compares it numerically
    	// with the window's start and end.
    	String now = DateUtil.getToday2() +DateUtil.getNowHHmm();
    	if( Long.parseLong(now)>=Long.parseLong(lockWindow.get("start")) && Long.parseLong(now) <=Long.parseLong(lockWindow.get("end")) ) {
    		if(!autoTaskLocked) {
        		logger.warn("已锁定自动任务扫描执行程序，已启动的任务不受影响，now="+now+";AUTO_TASK_LOCKED_DURING设置值:"+autoTaskLockedDuring);
    		}else {
    			logger.warn("继续锁定自动任务扫描执行程序，now="+now+";AUTO_TASK_LOCKED_DURING设置值:"+autoTaskLockedDuring);
    		}
    		
    		autoTaskLocked=true;
    	}else {
    		if(autoTaskLocked) {
        		logger.warn("已重新开启自动任务扫描执行程序，now="+now+";AUTO_TASK_LOCKED_DURING设置值:"+autoTaskLockedDuring);
    		}
    		autoTaskLocked=false;
    	}

	}

	/**
	 * Returns a map with "start" and "end" as date+HHmm strings. The input must have two parts
	 * separated by spaces (full-width spaces are converted first). The first part needs ':' at
	 * index 1 and more than two characters. The second part needs at least six characters and '+'
	 * at index 4.
	 */
	private HashMap<String, String> parserLockedString(String s) {
		String start=null,end=null;
		EasyMap<String, String> result = new EasyMap().putValue("start",THE_ZERO_TIME).putValue("end",THE_ZERO_TIME);
		if(!StringUtil.isBlank(s)) s=s.replace('　',' ');//全角空格
		
		String[] parts = s.split(" ");// 半角空格
		if( parts.length != 2 || !(parts[0].length()>2 && parts[0].charAt(1)==':'   && (parts[1].length()>=6) &&  parts[1].charAt(4)=='+')) {
			throw new JesMetaDataDefineException("需要的格式: 【X:N hhmm+m】;现设置值:"+s);
		}
		String[] dayParts = parts[0].split(":");
		String periodType=dayParts[0];
		// Only the literal minutes "0" returns the zero window here. "00" continues and yields a
		// window that starts and ends at the same minute.
		if( "0".equals(parts[1].substring(5))) {
			//instead 197001010000+0
			return result;
		}
		
		// W and M lock on the configured day number. When the lock day is the day before today (7
		// before 1 for W, 31 before 1 for M), the window's date comes from getOffsetDay8(1)
		// instead of today. Any other day gets the zero window.
		if (  periodType.equals("W")) {// 日期 1-7对应一周7天 
			int lockDay = Integer.parseInt(dayParts[1]);
			int day=DateUtil.whatDayIsToday();
			if(lockDay==day) {//同一天
				start=DateUtil.getToday2()+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}else if( lockDay==day-1 || (lockDay==7&&day==1) ){//差1天的,顺延.
				start= DateUtil.getOffsetDay8(1)+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}else {
				//NOOP.
				start=THE_ZERO_TIME;
				end=THE_ZERO_TIME;
			}
		}else if (  periodType.equals("M")) {// 每月第N天
			int lockDay = Integer.parseInt(dayParts[1]);
			int day=DateUtil.getTodayDay();
			if(lockDay==day) {//同一天
				start=DateUtil.getToday2()+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}else if( lockDay==day-1 || (lockDay==31&&day==1) ) {
				start= DateUtil.getOffsetDay8(1)+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}else {
				start=THE_ZERO_TIME;
				end=THE_ZERO_TIME;
			}
		}else if ( periodType.equals("D") ) {
			if( Integer.parseInt(parts[1].substring(0, 4))  >= Integer.parseInt(DateUtil.getNowHHmm()) ) {
				start= DateUtil.getOffsetDay8(1)+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}else {
				start=DateUtil.getToday2()+parts[1].substring(0, 4);
				end=DateUtil.getOffsetMins12(start, Integer.parseInt(parts[1].substring(5)) );
			}
		}else {
			// An unknown period letter throws; resetAutoTaskLocked catches it and unlocks.
			throw new JesMetaDataDefineException("第一个字符只能是W、M、D现设置值:"+parts[0]);
		}
		
		result.putValue("start", start).putValue("end",end);
		return result;
	}

	/**
	 * Synchronized so that reInit and the refresh tick cannot both start a calc loop.
	 */
	private synchronized void tryStartCalc() {
		if (isCalcServer(me) && !calcSchedulerRunning) {
			startCalc();
		}
	}
	private void stopCalc() {
		if (timerCalc != null)
			timerCalc.cancel();
		calcSchedulerRunning = false;
	}
	/**
	 * Cancels any earlier calc loop and names the new thread with the start time. The period is
	 * fixed at start: 10 s for BACKGROUND-only and 60 s otherwise. A mode change between
	 * BACKGROUND and BOTH does not restart the loop, so the old period stays.
	 */
	private void startCalc() {
		if (timerCalc != null)
			timerCalc.cancel();
		timerCalc = new LoopRunner("JES-ClusterService-Calc-Thread-" + DateUtil.getNowTime());
		calcSchedulerRunning = true;
		timerCalc.schedule(new TimerTask() {
			@Override
			public void run() {
				if (ClusterService.this.isAutoTaskLocked()) {
					logger.warn("当前时间段暂停自动任务扫描, now=" + DateUtil.getNowTime());
					return;
				}
				// The heartbeat is stamped before the scan, so it keeps moving even when
				// tryRunDjob throws.
				calcHeartTime = DateUtil.getNowTime();// 记录计算线程心跳
				try {
					tryRunDjob();
				} catch (Throwable e) {
					logger.error("tryRunDjob", e); 
				}
			}
		}, 1, 1000 * (isOnlyCalcServer(me) ? 10 : 60));// delay,period

	}

	private void initAsynRunner(ClusterNode me) {
		asynRunner.init();

	}

	/**
	 * The server name is recomputed only when it is empty or differs from server.name. In that
	 * case, if a master exists, this node takes MASTER only if server.name is MASTER, or if it is
	 * BACKGROUND, the master is not, and no server.name is set. Otherwise it keeps its name or
	 * uses server.name, its old row's name, or a new UUID. Without a master it becomes
	 * server.name, or MASTER if that is unset.
	 */
	private void initClusterInfo(ClusterNode cr) {
		String webAppName = JesContextLoaderListener.getWebAppName();
		cr.setWebAppName(webAppName);
		if (StringUtil.isEmpty(cr.getServerName())
				|| !cr.getServerName().equals(System.getProperty("server.name"))) {
			// 以下逻辑需要做数据库调用
			// 发现myservername与system中的不同，取system中
			// serverName代表的真实含义是MASTER 与 UUID,表示是否有MASTER,分布式同步只能一台.
			ClusterNode master = clusterRegMapper.selectMaster();
			if (master != null) {
				if (!_MASTER.equals(System.getProperty("server.name")) && (!MODE_CALC_SERVER.equals(cr.getRunMode())
						|| MODE_CALC_SERVER.equals(master.getRunMode())
						|| !StringUtil.isEmpty(System.getProperty("server.name")))) {// 不抢MASTER
					if (StringUtil.isEmpty(cr.getServerName())) {
						if (!StringUtil.isEmpty(System.getProperty("server.name")))
							cr.setServerName(System.getProperty("server.name"));
						else {
							ClusterNode old = whoAmI();
							if (old != null)
								cr.setServerName(old.getServerName());
							else
								cr.setServerName(UUID.randomUUID().toString());
						}
					} else if (!StringUtil.isEmpty(System.getProperty("server.name"))) {// 可以改名
						cr.setServerName(System.getProperty("server.name"));
					}
				} else {// 我想当MASTER
					// Example: a new BACKGROUND node with no server.name and a FOREGROUND master
					// ends up here. The old master is renamed to a UUID and this node becomes
					// MASTER.
					clusterRegMapper.updateMasterToUUID(UUID.randomUUID().toString()); // 废除原来的MASTER

					cr.setServerName(_MASTER);
				}
			} else {// 没有MASTER,取启动参数名或MASTER
				cr.setServerName(System.getProperty("server.name", _MASTER));
			}
		}
		// Gives any other row carrying this name a fresh UUID, so the chosen name, MASTER
		// included, is held by one row.
		clusterRegMapper.updateSameNameButNotMe(cr, UUID.randomUUID().toString());// cancel other.
		// defalut
		cr.setStatus("RUNNING");
		// about IP.
		String serverIp = System.getProperty("server.ip");
		// The server.ip property overrides the stored inner IP. Otherwise the first entry of the
		// sorted myIp list is used, but only when no inner IP is stored yet.
		if (serverIp != null) {
			cr.setInnerIp(serverIp);// 启动参数优先.
		}
		if (cr.getInnerIp() == null && myIp != null) {
			cr.setInnerIp(myIp.split(";")[0]);
		}
		cr.setChangeTime(DateUtil.getNow("yyyy-MM-dd HH:mm:ss"));
		cr.setInfo("startup @" + DateUtil.getNow("yyyy-MM-dd HH:mm:ss"));
		cr.setHaertTime(DateUtil.getNow("yyyy-MM-dd HH:mm:ss"));
		cr.setSynchronizationTime(DateUtil.getNow("yyyy-MM-dd HH:mm:ss"));

	}

	/**
	 * Each step has its own try, so a failure, such as a null loop after a failed reInit, does not
	 * skip the steps after it.
	 */
	@PreDestroy
	public void shutdown() {
		try {
			timerRefresh.cancel();
		} catch (Exception e) {
			// ignore
		}
		try {
			timerCalc.cancel();
		} catch (Exception e) {
			// ignore
		}
		try {
			CacheUtil.clearCache();
		} catch (Exception e) {
			// ignore
		}
		try {
			CacheUtil.unregisterAll();
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Also overwrites the shared me field. It returns null when the IP cannot be resolved, and
	 * whatever the mapper returns when no row matches.
	 */
	public ClusterNode whoAmI() {
		try {
			String host = getMyIp();
			String storePath = JesContextLoaderListener.getAppStorePath();
			me = clusterRegMapper.selectByPrimaryKey(new ClusterNodeKey(host, storePath));
			return me;
		} catch (UnknownHostException e) {
			logger.error("whoAmI()", e);
			return null;
		}
	}

	private String getMyIp() throws UnknownHostException {
		if (myIp == null) {
			// 遍历网卡的IPv4地址,排除回环地址; 与server.ip一致时只取该地址
			try {
				String theIp = System.getProperty("server.ip");
				List<String> ipList = new LinkedList<String>();
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				l1: while (e.hasMoreElements()) {
					NetworkInterface item = e.nextElement();
					Enumeration<InetAddress> e2 = item.getInetAddresses();
					while (e2.hasMoreElements()) {
						InetAddress address = e2.nextElement();
						if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
							if (address.getHostAddress().equals(theIp)) {
								myIp = address.getHostAddress();
								ipList.clear();
								ipList.add(myIp);
								break l1;
							}
							ipList.add(address.getHostAddress());
						}
					}
				}
				if (ipList.size() > 3)
					ipList = ipList.subList(0, 3);// 最多取3个IP.
				Collections.sort(ipList);
				myIp = StringUtil.collectionToDelimitedString(ipList, ";");
			} catch (SocketException e) {
				myIp = Inet4Address.getLocalHost().getHostAddress();
			}
			logger.info("getMyIp() - 获得本机Ip地址 - myIp=" + myIp);
		}
		if (StringUtil.isBlank(myIp))
			myIp = "127.0.0.1";
		return myIp;
	}

	/**
	 * 更新集群对外提供服务的端口
	 * 
	 * @param port
	 *            端口
	 */
	public void updateMyPort(String port) {
		// A selective update that writes only the port on the row keyed by this host and store
		// path.
		try {
			String host = getMyIp();
			String storePath = JesContextLoaderListener.getAppStorePath();
			ClusterNode node = new ClusterNode();
			node.setHost(host);
			node.setStorePath(storePath);
			node.setPort(port);
			clusterRegMapper.updateByPrimaryKeySelective(node);
		} catch (UnknownHostException e) {
			logger.error("updateMyPort()", e);
		}
	}

	/**
	 * 端口尚未登记时,更新本机的外部地址与端口信息.
	 * 
	 * @param addr
	 *            外部地址
	 * @param port
	 *            端口
	 */
	public void updateMyPort(String addr, String port) {
		try {
			// The write happens only when this node is registered and the cached me has no port.
			// The cached me is not changed here, so calls before the next whoAmI write again.
			if (me != null && me.getPort() == null) {
				String host = getMyIp();
				String storePath = JesContextLoaderListener.getAppStorePath();
				ClusterNode node = new ClusterNode();
				node.setHost(host);
				node.setStorePath(storePath);
				node.setOutterIp(addr);
				node.setPort(port);
				clusterRegMapper.updateByPrimaryKeySelective(node);
			}
		} catch (UnknownHostException e) {
			logger.error("updateMyPort()", e);
		}
	}

	public boolean isMaster(ClusterNode cr) {
		try {
			// A null node makes the call throw; that is caught and returns false.
			return _MASTER.equals(cr.getServerName());
		} catch (Exception e) {
			logger.error("isMaster(ClusterNode)", e);
			return false;
		}
	}

	public boolean isCalcServer(ClusterNode cr) {
		return cr != null && (MODE_CALC_SERVER.equals(cr.getRunMode()) || MODE_FULL_SERVER.equals(cr.getRunMode()));
	}

	public boolean isOnlyCalcServer(ClusterNode cr) {
		return MODE_CALC_SERVER.equals(cr.getRunMode());
	}

	/**
	 * 运行作业.
	 * 
	 * @param djobId
	 *            作业id
	 * @param dataDate
	 *            数据日期
	 * @param runningParams
	 *            作业参数
	 * @return true|false
	 */
	public boolean issuedDjob(String djobId, String dataDate, String runningParams) {
		// Passing null as planServer makes the instance use the definition's server name.
		return issuedDjob(djobId, dataDate, runningParams, null);
	}

	/**
	 * 调用作业
	 * 
	 * @param djobId
	 *            作业ID
	 * @param dataDate
	 *            数据日期
	 * @param runningParams
	 *            作业参数
	 * @param planServer
	 *            运行机器
	 * @return true|false
	 */
	public boolean issuedDjob(String djobId, String dataDate, String runningParams, String planServer) {
		// Builds a WAITTING instance from the cached definition, loading and caching it from the
		// table if needed. An empty data date or params become "-"; these fields are part of the
		// instance key used by canDoDjob. An insert error is only logged. After that a group lock
		// row is created when the definition has a group and no lock row exists. The method
		// returns true after any non-empty id with a known definition.
		if (StringUtil.isEmpty(djobId)) {
			logger.error("issuedDjob(Djob) djobId为空");
			return false;
		}
		DjobInstance djob = new DjobInstance();
		DjobReg reg = djobRegCache.get(djobId);
		if (null == reg) {
			DjobReg djobReg = djobRegMapper.selectByPrimaryKey(djobId);
			if (djobReg == null) {
				logger.error("issuedDjob(Djob) jobRegCache.get(djobId)：" + djobId);
				return false;
			} else {
				djobRegCache.put(djobId, new RuntimeDjobReg(djobReg));
				reg = djobRegCache.get(djobId);
			}
		}
		if (FLAG_NO.equals(reg.getDependFlag())) {
			djob.setCheckTimes(0);
			djob.setFirstCheckTime("-");
			djob.setLastCheckTime("-");
		}
		djob.setDjobId(djobId);
		djob.setDataDate(StringUtil.isEmpty(dataDate) ? "-" : dataDate);
		djob.setRunningParams(StringUtil.isEmpty(runningParams) ? "-" : runningParams);
		djob.setPlanRetryTimes(reg.getRetryTimes());
		djob.setRunningRetryTimes(0);
		djob.setRunStatus("WAITTING");
		if (planServer == null) {
			djob.setPlanServer(reg.getServerName());
		} else
			djob.setPlanServer(planServer);

		djob.setRunningServer(null);
		djob.setLockGroupStatus(FLAG_YES.equals(reg.getLockGroup()) ? "WAITTING" : "-");
		djob.setIssuedUser(LoginManager.getUserId());
		djob.setIssuedDate(DateUtil.getNowTime());
		djob.setDjobPriority(reg.getDjobPriority());
		djob.setSsId(reg.getSsId());
		djob.setPlanStart(DateUtil.getNowTime());
		try {
			djobInsMapper.insert(djob);
		} catch (Exception e) {
			logger.error("issuedDjob(Djob) - djobInstance=" + djob, e);
		}
		// An insert error is tolerated when a recheck shows that the lock row now exists, for
		// example because another issuer created it first.
		if (!StringUtil.isEmpty(reg.getLockGroup()) && !isExistLock(reg.getLockGroup())) {
			try {
				insertDjobLock(reg.getLockGroup());
			} catch (Exception e) {
				logger.warn("issuedDjob(String, String, String)", e);
				if (!isExistLock(reg.getLockGroup())) {
					logger.error("issuedDjob(String, String, String)", e);
				}
			}
		}
		return true;
	}

	/**
	 * 
	 * @param djob 调用作业
	 * @return true|false
	 */
	public boolean issuedDjob(Djob djob) {
		// Copies the caller's fields, then fills only the empty ssId, planStart, planServer and
		// priority from the definition. Unlike the string overload, it returns false when the
		// insert fails.
		if (StringUtil.isEmpty(djob.getDjobId())) {
			logger.error("issuedDjob(Djob) jobRegCache.get(djobId)：" + djob.getDjobId());
			return false;
		}
		DjobReg reg = djobRegCache.get(djob.getDjobId());
		if (null == reg) {
			DjobReg djobReg = djobRegMapper.selectByPrimaryKey(djob.getDjobId());
			if (djobReg == null) {
				logger.error("issuedDjob(Djob) jobRegCache.get(djobId)：" + djob.getDjobId());
				return false;
			} else {
				djobRegCache.put(djob.getDjobId(), new RuntimeDjobReg(djobReg));
				reg = djobRegCache.get(djob.getDjobId());
			}
		}
		DjobInstance djobInstance = new DjobInstance();
		BeanUtil.copyProperties(djob, djobInstance);
		if (FLAG_NO.equals(reg.getDependFlag())) {
			djobInstance.setCheckTimes(0);
			djobInstance.setFirstCheckTime("-");
			djobInstance.setLastCheckTime("-");
		}
		djobInstance.setDataDate(StringUtil.isEmpty(djob.getDataDate()) ? "-" : djob.getDataDate());
		djobInstance.setRunningParams(StringUtil.isEmpty(djob.getRunningParams()) ? "-" : djob.getRunningParams());
		djobInstance.setSsId(StringUtil.isEmpty(djob.getSsId()) ? reg.getSsId() : djob.getSsId());

		djobInstance.setPlanStart(StringUtil.isEmpty(djob.getPlanStart()) ? DateUtil.getNowTime() : djob.getPlanStart());
		djobInstance.setPlanServer(StringUtil.isEmpty(djob.getPlanServer()) ? reg.getServerName() : djob.getPlanServer());
		djobInstance.setDjobPriority(StringUtil.isEmpty(djob.getDjobPriority()) ? reg.getDjobPriority() : djob.getDjobPriority());

		// This replaces the checkTimes set above: 0 when the definition depends on others, null
		// otherwise.
		djobInstance.setCheckTimes(FLAG_YES.equals(reg.getDependFlag()) ? Integer.valueOf(0) : null);
		djobInstance.setPlanRetryTimes(reg.getRetryTimes());
		djobInstance.setRunningRetryTimes(0);
		djobInstance.setRunStatus("WAITTING");
		djobInstance.setRunningServer(null);
		djobInstance.setLockGroupStatus(FLAG_YES.equals(reg.getLockGroup()) ? "WAITTING" : "-");
		djobInstance.setIssuedUser(LoginManager.getUserId());
		djobInstance.setIssuedDate(DateUtil.getNowTime());
		try {
			djobInsMapper.insert(djobInstance);
		} catch (Exception e) {
			logger.error("issuedDjob(Djob) - djobInstance=" + djobInstance, e);
			return false;
		}
		if (!StringUtil.isEmpty(reg.getLockGroup()) && !isExistLock(reg.getLockGroup())) {
			try {
				insertDjobLock(reg.getLockGroup());
			} catch (Exception e) {
				if (!isExistLock(reg.getLockGroup())) {
					logger.error("issuedDjob(Djob) insertDjobLock：", e);
				}
			}
		}
		return true;
	}

	private void insertDjobLock(String lockGroup) throws Exception {
		djobLockMapper.insertDjobLock(lockGroup);

	}

	/**
	 * Returns at once while an earlier scan still runs. The flag is cleared in finally, so an
	 * exception does not block later scans.
	 */
	private void tryRunDjob() {
		synchronized (this) {
			if (tryRunDjobRunning)
				return;
		}
		tryRunDjobRunning = true;
		try {
			doTryRunDjob();
		} finally {
			tryRunDjobRunning = false;
		}
	}

	/**
	 * Fetches one page, at most 100 rows, of WAITTING or RUNNING instances planned for this node
	 * or for no node, whose plan start is not in the future. Rows are ordered by priority, then by
	 * issue time. Each row is claimed, dependency-checked and group-locked before dispatch.
	 */
	private synchronized void doTryRunDjob() {
		String serverName = me.getServerName();
		final int MAX_TASKS_SIZE = 100;
		double myTasksRatio = 1; // 0-1 1-UnLimit
		/* 后台机器平均分担; 有后台机器时兼职机器只取少量, 否则兼职机器平均分担. */
		if (isOnlyCalcServer(me)) {
			// Example: 3 BACKGROUND nodes and 40 rows give 1/3 and maxTaskOfMe = (int)(40/3 + 1) =
			// 14. A BOTH node beside background nodes gets (int)(40*0.01 + 1) = 1. A zero count
			// divides to Infinity, which (int) turns into Integer.MAX_VALUE, so there is no cap.
			myTasksRatio = 1.0 / countOfBackGround;
		} else {
			if (countOfBackGround > 0) {
				myTasksRatio = 1D / 100D;// 存在后台机器
			} else {
				myTasksRatio = 1.0 / countOfBoth;// 这种情况是，都是兼任
			}
		}
		DBType dbType = JdbcSupportDAO.getDbType();
		String sql = "SELECT "
				+ "DATA_DATE, DJOB_ID, SS_ID, RUNNING_PARAMS, CHECK_TIMES, FIRST_CHECK_TIME, LAST_CHECK_TIME, "
				+ " FEEBACK_FLAG, RUNNING_RETRY_TIMES, LOCK_GROUP_STATUS, PLAN_SERVER, ISSUED_USER, ISSUED_DATE, "
				+ "DJOB_PRIORITY, RUNNING_SERVER, RUNNING_START, RUNNING_END, RUN_STATUS, "
				+ " RUNNING_LOG, PLAN_RETRY_TIMES,PLAN_START "
				+ " FROM jes_djob_instance  WHERE (RUN_STATUS='WAITTING' OR RUN_STATUS='RUNNING' ) AND ((PLAN_SERVER IS NULL OR PLAN_SERVER=?) AND PLAN_START<=?)";
		sql = sql + " ORDER BY DJOB_PRIORITY, ISSUED_DATE";
		sql = JdbcUtil.getPagingSQL(dbType, sql, 0, MAX_TASKS_SIZE);// 只取一页
		List<DjobInstance> djobs = JdbcSupportDAO.getJdbcTemplate().query(sql,
				new BeanPropertyRowMapper<DjobInstance>(DjobInstance.class),
				new Object[] { serverName,DateUtil.getNowTime() });
		if (logger.isDebugEnabled()) {
			logger.debug("doTryRunDjob()" + " - serverName=" + serverName + ", djobs=" + djobs);
		}
		int maxTaskOfMe = (int) (djobs.size() * myTasksRatio + 1);
		int countOfMyJob = 0;
		for (DjobInstance job : djobs) {
			// RUNNING rows are fetched and counted in the page size, but are never started here.
			if ("RUNNING".equals(job.getRunStatus())) {// 跳过运行中的作业.
				continue;
			}
			// Rows planned for this node ignore the cap. Unplanned rows are taken only while fewer
			// than maxTaskOfMe jobs have been dispatched.
			if ((!serverName.equals(job.getPlanServer())) && countOfMyJob >= maxTaskOfMe) {// 未指定本机的作业受本机份额限制.
				continue;
			}
			String jobId = job.getDjobId();
			RuntimeDjobReg reg = djobRegCache.get(jobId);
			if (reg == null) {
				logger.error("doTryRunDjob() 相应的jobId未定义[" + jobId + "],请检查jes_djob_reg中的信息.", null);
				continue;
			}

			// frist try get me
			if (!tryUpdateServerNameToMe(job, serverName)) {
				continue;
			}

			// second depend check
			if (FLAG_YES.equals(reg.getDependFlag())) {
				// Counts each dependency check and stamps the first and last check times before
				// asking DependService. On failure the row is written back with a log line and
				// left for a later scan.
				int checktime = null == job.getCheckTimes() ? 1 : (job.getCheckTimes() + 1);
				job.setCheckTimes(checktime);
				if (checktime == 1) {
					job.setFirstCheckTime(DateUtil.getNowTime());
					djobInsMapper.updatFirstCheckTime(job);
				}
				job.setLastCheckTime(DateUtil.getNowTime());
				djobInsMapper.updatLastCheckTime(job);
				djobInsMapper.updatCheckTimes(job);
				boolean ok = dependService.checkDepend(job.getDjobId(), job.getDataDate(), job.getSsId(), "DJOB");
				if (!ok) {
					job.setRunningLog(DateUtil.getNowTimeMillisecond() + ": CheckDepend Failure.");
					djobInsMapper.updateDependFailureWaittingInfos(job);
					continue;
				}
			}

			// try lock group
			if (!StringUtil.isEmpty(reg.getLockGroup())) {
				// Only one lock per group can be taken. On failure the row is written back through
				// updateOnLockFailure.
				boolean ok = tryGroupLock(reg.getLockGroup(), serverName);
				if (!ok) {
					job.setRunningLog(DateUtil.getNowTimeMillisecond() + ": Get Group Lock Failure.");
					djobInsMapper.updateOnLockFailure(job);
					continue;
				}
			}

			// run task
			asynjob(reg, job);
			countOfMyJob++;
		}
	}

	/**
	 * 调用线程异步调用作业，作业状态、日志改变
	 * 
	 * @param reg
	 *            作业定义
	 * @param job
	 *            调用作业
	 */
	private void asynjob(final RuntimeDjobReg reg, final DjobInstance job) {
		// Runs the job on an AsynRunner worker. The worker's Login carries the claim's feedback
		// UUID, the issuing user, and the definition and instance. className is used as a Spring
		// bean name and djobParams as the method name. The retry counter is raised only when the
		// definition allows retries, so trytimes stays 0 otherwise.
		asynRunner.runCalc(new Runnable() {
			@Override
			public void run() {
				LoginManager.setLogin(new Login(job.getFeebackFlag()));
				LoginManager.getLogin().setUserId(job.getIssuedUser());
				LoginManager.getLogin().setAttribute(THE_DJOB_REG, reg);
				LoginManager.getLogin().setAttribute(THE_DJOB, job);
				int trytimes = 0;
				if (reg.getRetryTimes() != 0) {
					trytimes = job.getRunningRetryTimes() + 1;
					job.setRunningRetryTimes(trytimes);

				}
				String beanName = reg.getClassName();
				String methodName = reg.getDjobParams();
				Object bean = null;
				Method method = null;
				job.setRunningStart(DateUtil.getNowTime());
				if (StringUtil.isEmpty(reg.getLockGroup())) {
					job.setLockGroupStatus("-");// 不设置锁...
				} else {
					job.setLockGroupStatus("last lock success");// 已经上过锁了
				}
				try {// onlinelog
					onlineLogService.insertOnlineLog("执行开始：" + job);
				} catch (Exception e) {
					logger.error("onlineLogService.insertOnlineLog", e);
				}
				try {
					bean = applicationContext.getBean(beanName);
				} catch (Exception e) {
					logger.error("$Runnable.run()" + " - beanName=" + beanName + ", methodName=" + methodName
							+ ", getRunningParams=" + job.getDataDate() + "__" + job.getRunningParams(), e);
					onlineLogService.insertOnlineLog("执行出错,错误信息：" + StringUtil.getErrorDetailMessage(e));
					exceptionUpdateInfo(trytimes, reg, job, e);
					return;
				}
				// The method is resolved once and cached on the definition together with its
				// parameter count. A java.lang.Runnable with "run" takes no arguments. A jes
				// Runnable with "run" takes one String and gets the JdbcTemplate, but only on this
				// first resolution. Anything else takes (dataDate, runningParams).
				if (reg.getMethod() == null) {
					try {
						if ((bean instanceof Runnable) && "run".equals(methodName)) {
							method = bean.getClass().getMethod(methodName);
						} else if ((bean instanceof jes.pub.runtime.Runnable) && "run".equals(methodName)) {
							((jes.pub.runtime.Runnable) bean).setJdbcTemplate(JdbcSupportDAO.getJdbcTemplate());
							method = bean.getClass().getMethod(methodName, String.class);
						} else {
							method = bean.getClass().getMethod(methodName, String.class, String.class);
						}
						reg.setMethod(method);
						reg.setMethodParams(method.getParameterTypes().length);
					} catch (Exception e) {
						logger.error("asynjob(reg,job) beanName:" + beanName, e);
						exceptionUpdateInfo(trytimes, reg, job, e);
						try {// onlinelog
							onlineLogService.insertOnlineLog(StringUtil.getErrorStackString(e));
						} catch (Exception e0) {
							logger.error("onlineLogService.insertOnlineLog", e0);
						}
						return;
					}
				} else {
					method = reg.getMethod();
				}
				try {
					/* 调度配置 */
					Scheduler scheduler = null;
					try {
						// A missing or bad scheduler config falls back to type "none", so the job
						// still runs once.
						scheduler = StringUtil.objectFormJson(reg.getSchedulerConfig(), Scheduler.class).getInstance();
					} catch (Exception e) {
						scheduler = new Scheduler("none", -1);// 保证执行方法.
					}
					String schedulerType = scheduler.getType();
					// do task
					try {
						// Two parameters receive (dataDate, runningParams), one receives
						// runningParams, and any other count is called with no arguments.
						if (reg.getMethodParams() == 2)
							method.invoke(bean, job.getDataDate(), job.getRunningParams());
						else if (reg.getMethodParams() == 1)
							method.invoke(bean, job.getRunningParams());
						else
							method.invoke(bean);
						job.setRunningLog(DateUtil.getNowTime() + "执行完成. scheduler:" + schedulerType);
					} catch (Exception e) {
						// The log is set and the exception rethrown, so the outer catch records a
						// failure or a retry.
						job.setRunningLog(
								DateUtil.getNowTime() + "执行完成. scheduler:" + schedulerType + ":\n" + e.getMessage());
						throw e;
					}

					try {// onlinelog
						onlineLogService.insertOnlineLog("执行完成：" + job);
					} catch (Exception e) {
						logger.error("onlineLogService.insertOnlineLog", e);
					}
					// 成功执行作业
					if ("loop".equals(schedulerType)) {
						job.setPlanStart(scheduler.getNextFireTime(DateUtil.getNowTime()));
						updateLoopSuccessInfo(reg, job);
					} else {
						updateSuccessInfo(reg, job);
						if (!"none".equals(schedulerType) && (schedulerType != null)) {
							job.setRunningServer(null);// 下一次实例待抢
							job.setDataDate(scheduler.getNextDataDate(job.getDataDate()));
							job.setPlanStart(scheduler.getNextFireTime(DateUtil.getNowTime()));
							djobInsMapper.insert(job);// 按调度生成下一次作业实例
						}
					}
				} catch (Exception e) {
					logger.error("$Runnable.run()" + " - beanName=" + beanName + ", methodName=" + methodName
							+ ", getRunningParams=" + job.getDataDate() + "__" + job.getRunningParams(), e);
					exceptionUpdateInfo(trytimes, reg, job, e);// 任何异常导致任务执行失败，要告知用户
				}

			}

		});

	}

	// 更新runnable 成功调用作业的信息
	private void updateLoopSuccessInfo(DjobReg reg, DjobInstance job) {
		// Releases the group lock, resets retries and updates the running average. Example:
		// average 10 s over 4 runs and this run takes 20 s give (20 - 10) / 5 + 10 = 12 s over 5
		// runs.
		job.setRunningEnd(DateUtil.getNowTime());

		if (!StringUtil.isEmpty(reg.getLockGroup())) {
			djobLockMapper.deblocking(getGroupDeblock(reg, job));
		}
		job.setRunningRetryTimes(0);
		djobInsMapper.updateOtherSuccessInfo(job);
		reg.setAvgrunSeconds(
				(int) ((DateUtil.getDiffSeconds(job.getRunningStart(), job.getRunningEnd()) - reg.getAvgrunSeconds())
						/ (reg.getAllrunTimes() + 1.0) + reg.getAvgrunSeconds()));
		reg.setAllrunTimes(reg.getAllrunTimes() + 1);
		djobRegMapper.updateDjobRegSeconds(reg);
	}

	// 更新作业INSTANCE 运行成功的信息
	private void updateSuccessInfo(DjobReg reg, DjobInstance job) {
		job.setRunningEnd(DateUtil.getNowTime());
		if (!StringUtil.isEmpty(reg.getLockGroup())) {
			djobLockMapper.deblocking(getGroupDeblock(reg, job));
		}
		// The stored retry count is capped at 99.
		if (job.getRunningRetryTimes() != null && job.getRunningRetryTimes() > 99) {
			job.setRunningRetryTimes(99);
		}
		djobInsMapper.updateSuccessInfo(job);
		reg.setAvgrunSeconds(
				(int) ((DateUtil.getDiffSeconds(job.getRunningStart(), job.getRunningEnd()) - reg.getAvgrunSeconds())
						/ (reg.getAllrunTimes() + 1.0) + reg.getAvgrunSeconds()));
		reg.setAllrunTimes(reg.getAllrunTimes() + 1);
		djobRegMapper.updateDjobRegSeconds(reg);
	}

	/**
	 * Releases the group lock, then stores the stack trace cut to 1000 characters. Example with
	 * PlanRetryTimes 3: attempts 1 and 2 return to waiting, and attempt 3 meets 3 >= 3 and is
	 * recorded as a final failure.
	 */
	private void exceptionUpdateInfo(int trytimes, DjobReg reg, DjobInstance job, Exception e) {
		if (!StringUtil.isEmpty(reg.getLockGroup())) {
			djobLockMapper.deblocking(getGroupDeblock(reg, job));
		}
		job.setRunningLog(getExceptionLogs(e));
		job.setRunningEnd(DateUtil.getNowTime());
		if (trytimes >= job.getPlanRetryTimes()) {
			job.setRunningRetryTimes(trytimes);
			updateRunFailureInfo(job);
		} else {
			updateWaittingInfo(job);
		}
	}

	// 更新作业INSTANCE 状态且重试次数 没有超过规定次数
	private void updateWaittingInfo(DjobInstance job) {
		djobInsMapper.updateWaittingInfos(job);

	}

	private void updateRunFailureInfo(DjobInstance job) {
		try {
			// A failure of this update is only logged at info level.
			djobInsMapper.updateRunFailureInfo(job);
		} catch (Exception e) {
			if (logger.isInfoEnabled()) {
				logger.info("updateRunFailureInfo(DjobInstance) - e=" + e);
			}
		}
	}

	private DjobLock getGroupDeblock(DjobReg reg, DjobInstance job) {
		DjobLock dto = new DjobLock();
		// The lock is found by group and by the instance's running server, which the claim set to
		// this node.
		dto.setServerName(job.getRunningServer());
		dto.setLockGroup(reg.getLockGroup());
		return dto;

	}

	private DjobLock getGroupLock(String lockGroup, String severName) {
		DjobLock dto = new DjobLock();
		dto.setServerName(severName);
		dto.setLockFlag(FLAG_YES);
		dto.setLockGroup(lockGroup);
		dto.setLockTime(DateUtil.getNowTime());
		return dto;

	}

	private String getExceptionLogs(Exception e) {
		// Truncated to 1000 characters, and single quotes replaced by double quotes.
		String str = StringUtil.safeCut(StringUtil.getErrorStackString(e), 1000);
		// 单引号替换为双引号
		return StringUtil.replace(str, "'", "\"");
	}

	/**
	 * 抢作业,保证作业被一台机器执行
	 * 
	 * @param job
	 *            作业实例
	 * @param serverName
	 *            执行机器
	 * @return true|false
	 */
	private boolean tryUpdateServerNameToMe(DjobInstance job, String serverName) {
		// The running server, start time and a new feedback UUID are set on the object before the
		// update, so a successful claim leaves them ready for asynjob.
		job.setRunningServer(serverName);
		job.setRunningStart(DateUtil.getNowTime());
		job.setFeebackFlag(StringUtil.getUUID());
		int n = djobInsMapper.tryUpdateServerNameToMe(job);
		if (n == 0)
			return false;// 抢作业失败
		return true;
	}

	/**
	 * 锁作业
	 * 
	 * @param lockGroup
	 *            锁组
	 * @param serverName
	 *            执行机器
	 * @return true|false
	 */
	private boolean tryGroupLock(String lockGroup, String serverName) {
		int n = djobLockMapper.tryLockServer(getGroupLock(lockGroup, serverName));
		if (n == 0) { // 上锁失败
			return false;
		}
		return true;
	}

	private boolean isExistLock(String groupLock) {
		// Counts lock rows for the group; any non-zero count means the lock row exists.
		int ExistLockNum = djobLockMapper.getLockInfoByLockGroup(groupLock);
		if (ExistLockNum == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param dataDate
	 *            数据日期
	 * @param djobId
	 *            作业ID
	 * @param runningParams
	 *            作业参数
	 * @param runningServer
	 *            运行机器
	 * @return true|false
	 */
	public boolean restartDjobInstance(String dataDate, String djobId, String runningParams, String runningServer) {
		// Returns true when at least one instance row was reset.
		int intDjobInstaneNum = djobInsMapper.restartDjobInstance(dataDate, djobId, runningParams, runningServer);
		if (intDjobInstaneNum == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是同一台机器
	 * 
	 * @param me
	 *            机器1
	 * @param clusterNode
	 *            机器2
	 * @return true|false
	 */
	public boolean isMe(ClusterNode me, ClusterNode clusterNode) {
		// Host plus store path is the node's primary key, so this compares identity. Either
		// argument being null throws.
		return me.getHost().equals(clusterNode.getHost()) && me.getStorePath().equals(clusterNode.getStorePath());
	}

	/**
	 * Returns false while an instance with this key is RUNNING or WAITTING. Otherwise it deletes
	 * any finished row with that key, so a new instance can be inserted under it, and returns
	 * true.
	 */
	public boolean canDoDjob(String djobId, String dataDate, String ssId, String runningParams) {
		DjobInstanceKey key = new DjobInstanceKey(djobId, dataDate, ssId, runningParams);
		DjobInstance djobInstance = djobInsMapper.selectByPrimaryKey(key);
		if (djobInstance != null) {
			if (djobInstance.getRunStatus().equals("RUNNING")
					|| djobInstance.getRunStatus().equals("WAITTING")) {
				return false;
			} else {
				djobInsMapper.deleteByPrimaryKey(key);
			}

		}
		return true;
	}

	public String getCalcHeartTime() {
		return calcHeartTime;
	}

	public List<String> listServerName() {
		return clusterRegMapper.listServerName();
	}

	public ClusterNode getClusterNode(String serverName) {
		return clusterRegMapper.selectByServerName(serverName);
	}

}
