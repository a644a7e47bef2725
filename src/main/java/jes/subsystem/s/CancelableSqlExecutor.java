/*
 * Runs a SQL statement so that it can be cancelled from elsewhere, tracking each run as a row in
 * the cancelable SQL table keyed by a fresh UUID. execSql inserts the row as WAITTING and then
 * waits in tryMaxRunning while the running count is at the configured maximum. It then executes
 * the statement on a JDBC connection while a daemon holder thread polls the row every five
 * seconds, refreshes its heartbeat and calls Statement.cancel once the row reads CANCELLING.
 * cancel, cancelBySskey and cancelForWait work only through that table, so the row is the state
 * the runner and the canceller share.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.exception.JesRuntimeException;
import jes.exception.SqlCancelledExpction;
import jes.pub.entity.CancelableSql;
import jes.pub.entity.JesCancelableSql;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.JesCancelableSqlMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * 可取消执行器
 */

@Service
public class CancelableSqlExecutor {

	//执行状态:等待执行
	private static final String WAITTING = "WAITTING";

	//执行状态:执行出错
	public static final String ERROR = "ERROR";

	//执行状态:执行完毕
	private static final String END = "END";

	//执行状态:正在执行
	private static final String RUNNING = "RUNNING";

	//执行状态:已取消
	private static final String CANCELLED = "CANCELLED";

	//执行状态:待终止
	private static final String CANCELLING = "CANCELLING";

	private static final Logger logger = Logger
			.getLogger(CancelableSqlExecutor.class);

	/**
	 * Lock name registered at startup; tryMaxRunning takes it so that the running-count check and
	 * the wait are serialised across callers.
	 */
	private static final String JES_CANCELABLESQLEXECUTOR = "__JES_CANCELABLESQLEXECUTOR__";

	@Autowired
	JdbcSupportDAO jdbcSupportDAO;

	@Autowired
	JesLocksmithService jseLocksmithService;

	@Autowired
	private ClusterService clusterService;

	@Autowired
	private JesCancelableSqlMapper jesCancelableSqlMapper;

	@Autowired
	private MuliDatasourceService muliDatasourceService;

	@Autowired
	AsynRunner asynRunner;

	@PostConstruct
	void initLocker(){
		try{
			// A failed registration is swallowed so that the bean still starts.
			jseLocksmithService.register(JES_CANCELABLESQLEXECUTOR);
		}catch (Exception e) {
			//ignore
		}
	}

	/**
	 * 执行sql，返回结果字符串.
	 * @param sql			jut sql.
	 */
	public String execSql(final CancelableSql sql) {
		return execSql(sql,null,null);
	}

	public String execSql(final CancelableSql sql, String dataSourceName) {
		return execSql(sql,null,dataSourceName);
	}

	/**
	 * 执行sql.
	 * @param sql			jut sql.
	 * @param rse			结果集.如果为单行单列的sql,可不设rse,返回为列值。
	 */
	public  String execSql(
			final CancelableSql sql,
			final ResultSetExtractor<String> rse, String dataSourceName) {
		// A non-blank dataSourceName selects that data source's template; otherwise the default
		// template is used.
		JdbcTemplate jdbcTemplate;
		if(StringUtil.isNotBlank(dataSourceName)){
			jdbcTemplate = muliDatasourceService.getJdbcTemplate(dataSourceName);
		}else{
			jdbcTemplate = JdbcSupportDAO.getJdbcTemplate();
		}
		final String tId = StringUtil.getUUID();//获取uuId
		JesCancelableSql cancelableSql = new JesCancelableSql();
		cancelableSql.setCreateTime(DateUtil.getNowTime());
		cancelableSql.setCreateUser(LoginManager.getUserId());
		cancelableSql.setExecState(WAITTING);
		cancelableSql.setExeSql(sql.getSql());
		cancelableSql.setHandlerHeart(DateUtil.getNowTime());
		cancelableSql.setServerName(clusterService.whoAmI().getServerName());
		cancelableSql.setSqlDesc(sql.getDesc());
		cancelableSql.setSsId(sql.getSsId());
		cancelableSql.setSsKey(sql.getSsKey());
		cancelableSql.setTid(tId);
		// The row is inserted before the wait, so it exists and can be seen while the run is still
		// queued.
		jesCancelableSqlMapper.insert(cancelableSql);
		// May loop for a long time, or throw SqlCancelledExpction if the row reads CANCELLING
		// after a wait.
		tryMaxRunning(tId,cancelableSql);
		Object result = jdbcTemplate.execute(
				new ConnectionCallback<Object>() {
					@Override
					public Object doInConnection(Connection con)
							throws SQLException, DataAccessException {
						Statement s = null;
						Thread t = null;
						Exception sqlException = null;
						JesCancelableSql jesCancelableSql = new JesCancelableSql();
						jesCancelableSql.setTid(tId);
						try{
							try {
								s = con.createStatement();
								// The holder thread is created before the row turns RUNNING and is
								// started just before execute, so its polling covers the whole
								// statement.
								t = makeHolderThread(sql,tId,s);
								jesCancelableSql.setStartTime(DateUtil.getNowTime());
								jesCancelableSql.setExecState(RUNNING);
								jesCancelableSqlMapper.updateByPrimaryKeySelective(jesCancelableSql);
							} catch (Exception e) {
							}
							t.start();
							String resultText = "";
							boolean hasResult = s.execute(sql.getSql());
							if (hasResult) {
								ResultSet rs = s.getResultSet();
								if(rs.next()){
									if (rse == null) {
										// Without rse only the first row is read: columns 1 to n-1
										// each get a trailing |, then column n is appended. For
										// example, a row of 7, 'a' and NULL gives 7|a|null.
										for(int i = 1;i<rs.getMetaData().getColumnCount();i++){
											resultText += rs.getString(i)+"|";
										}
										resultText +=	rs.getString(rs.getMetaData().getColumnCount());//未设rse时，返回首行各列值，以|拼接
									} else {
										resultText = rse.extractData(rs);
									}
								}else {
									resultText = "";
								}
								rs.close();
							} else {
								// A statement without a result set reports its update count, e.g.
								// "3" for three changed rows.
								resultText = String.valueOf(s.getUpdateCount());
							}
							//SQL执行成功
							jesCancelableSql.setEndTime(DateUtil.getNowTime());
							jesCancelableSql.setExecState(END);
							// On success the result text is also stored in the error message
							// column.
							jesCancelableSql.setErrorMsg(resultText);
							jesCancelableSqlMapper.updateByPrimaryKeySelective(jesCancelableSql);
							return resultText;
						}catch (Exception e) {
							sqlException = e;//捕获异常返回给前台进行处理
							// The row is re-read so that a CANCELLED state written by the holder
							// thread is not overwritten with ERROR. The stored message is cut to
							// 150 characters.
							jesCancelableSql = jesCancelableSqlMapper.selectByPrimaryKey(tId);
							if(!CANCELLED.equals(jesCancelableSql.getExecState())){//已取消的执行状态不作改变
								jesCancelableSql.setExecState(ERROR);
							}
							logger.error("$ConnectionCallback<Object>.doInConnection(Connection) - sql="+sql.getSql(), e);
							jesCancelableSql.setErrorMsg(StringUtil.safeCut(StringUtil.getErrorDetailMessage(e), 150));
							jesCancelableSqlMapper.updateErrorByPrimaryKey(jesCancelableSql);
						}finally {
							try{s.close();}catch (Exception e) {}//关闭加释放资源
						}
						//不管出了什么异常，都要抛出一个异常；否则，调用方会认为执行成功。
						jesCancelableSql = jesCancelableSqlMapper.selectByPrimaryKey(tId);
						// Control reaches here only after a failure, so this always throws. A
						// cancelled row gives SqlCancelledExpction; otherwise the original
						// exception is rethrown as is or wrapped in JesRuntimeException.
						if(CANCELLED.equals(jesCancelableSql.getExecState())){//已取消则抛出取消异常
							throw new SqlCancelledExpction(jesCancelableSql);
						}

						if (sqlException instanceof SQLException) {
							throw (SQLException)sqlException;
						} else if (sqlException instanceof DataAccessException) {
							throw (DataAccessException)sqlException;
						} else {
							throw new JesRuntimeException(sqlException);
						}
					}

					/**
					 * 创建守护线程：定时刷新心跳，并在状态为待终止时取消语句执行.
					 *
					 * @param sql
					 * @param tId
					 * @param s
					 * @return 守护线程（未启动）
					 */
					public Thread makeHolderThread(final CancelableSql sql,
							final String tId,
							final Statement s) {
						Thread t  = new Thread(new Runnable() {

							@Override
							public void run() {
								JesCancelableSql jesCancelableSql = null;

								while(true){
									// Polls every five seconds; an interrupt during the sleep is
									// only logged.
									try{Thread.sleep(5000);}catch (InterruptedException e) {
										logger.warn("", e);
									}

									jesCancelableSql = jesCancelableSqlMapper.selectByPrimaryKey(tId);

									// A deleted row ends the thread without cancelling the
									// statement.
									if(jesCancelableSql==null){//记录不存在
										logger.debug("待执行sql："+ sql.getSql()+"，不在JesCancelableSql表中！");
										return;
									}
									// Thread.interrupted clears the flag, so an interrupt seen
									// here leads to cancel rather than to the ERROR branch below.
									if(CANCELLING.equals(jesCancelableSql.getExecState())||
											Thread.interrupted()){//待终止.

										break;
									}
									if(END.equals(jesCancelableSql.getExecState())){//子线程SQL执行完毕
										logger.debug("执行sql："+ sql.getSql()+"完成！");

										return;
									}
									if(ERROR.equals(jesCancelableSql.getExecState())){//子线程SQL执行出错
										logger.debug("执行sql："+ sql.getSql()+"出错！");

										return;
									}

									// The heartbeat update carries only tId and handlerHeart.
									JesCancelableSql heart = new JesCancelableSql();
									heart.setTid(tId);
									heart.setHandlerHeart(DateUtil.getNowTime());
									jesCancelableSqlMapper.updateByPrimaryKeySelective(heart);

									// An interrupt that arrives after the first check marks the
									// row ERROR and ends the thread without cancelling.
									if(Thread.interrupted()){
										try{
											jesCancelableSql.setExecState(ERROR);
											jesCancelableSqlMapper.updateByPrimaryKey(jesCancelableSql);
										}catch (Exception e) {
											logger.debug("执行sql："+ sql.getSql()+"时，线程终止！", e);}
										logger.warn("执行sql："+ sql.getSql()+"--线程终止！");
										return;
									}
								}
								try {
									// A successful cancel makes the row CANCELLED. If the driver
									// refuses, the row goes back to RUNNING with a message, and
									// the statement keeps running.
									s.cancel();
									jesCancelableSql.setExecState(CANCELLED);
								} catch (SQLFeatureNotSupportedException e) {
									jesCancelableSql.setExecState(RUNNING);
									jesCancelableSql.setErrorMsg("取消执行失败,驱动或数据库不支持取消！！");
									logger.error("SQL:"+ sql.getSql()+"取消执行失败,驱动或数据库不支持取消！！", e);
								} catch (Exception e) {
									logger.error("SQL:"+ sql.getSql()+"取消执行失败.", e);
									jesCancelableSql.setExecState(RUNNING);
									jesCancelableSql.setErrorMsg("取消执行失败！！"+StringUtil.safeCut(e.getMessage(), 100));
								}

								try {
									jesCancelableSqlMapper.updateByPrimaryKey(jesCancelableSql);
								} catch (Exception e) {
									logger.error("", e);
								}
							}

						});
						// Daemon, so a holder that is still polling never keeps the JVM alive.
						t.setDaemon(true);
						return t;
					}
				}
				);
		return  (String) result;
	}



	private void tryMaxRunning(final String tId,JesCancelableSql jesCancelableSql){
		// Defaults to 1, so without configuration only one SQL may be RUNNING at a time.
		int countOfMaxRunningSql = (int) JesConfig.getConfigValue("COUNT_OF_MAX_RUNNING_SQL",1L);
		while(true){
			// A null key means the lock was not obtained, and the loop tries again.
			String theLockKey = jseLocksmithService.waitForLock(JES_CANCELABLESQLEXECUTOR, 60L, 1L);
			if(theLockKey!=null){
				try{
					// Returns with the lock released by finally; the row only turns RUNNING later,
					// inside execSql.
					if( getRunningSqlCount()< countOfMaxRunningSql){
						return;
					}else{//已达最大执行数，等待
						try {
							// The lock stays held during this one-minute sleep, because unlock
							// runs only in finally.
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							logger.warn("", e);
							//停止等待
							jesCancelableSql.setExecState(CANCELLING);
							jesCancelableSqlMapper.updateByPrimaryKey(jesCancelableSql);
							return;
						}
						jesCancelableSql = jesCancelableSqlMapper.selectByPrimaryKey(tId);
						// A row reading CANCELLING after the wait becomes CANCELLED, and the
						// caller gets SqlCancelledExpction. Otherwise the heartbeat is refreshed
						// before the next check.
						if(CANCELLING.equals(jesCancelableSql.getExecState())){
							//等待期间被请求取消
							jesCancelableSql.setExecState(CANCELLED);
							jesCancelableSqlMapper.updateByPrimaryKey(jesCancelableSql);
							throw new SqlCancelledExpction(jesCancelableSql);
						}else{//刷新心跳
							jesCancelableSql.setHandlerHeart(DateUtil.getNowTime());
							jesCancelableSqlMapper.updateByPrimaryKey(jesCancelableSql);
						}
					}

				}finally{
					jseLocksmithService.unlock(JES_CANCELABLESQLEXECUTOR, theLockKey);
				}

			}
		}
	}
	/**
	 * 请求取消指定的sql执行.
	 *
	 * @param uuId
	 * @return 是否更新了一条记录
	 */
	public boolean cancel(String uuId){
		int i = jesCancelableSqlMapper.cancelByPrimaryKey(uuId);
		// True only when exactly one row was updated.
		return i==1;
	}

	public boolean cancelBySskey(String ssKey){
		int i = jesCancelableSqlMapper.cancelBySsKey(ssKey);
		// Also true only for exactly one row, so a key that matches two rows returns false even
		// though both were updated.
		return i==1;
	}

	/**
	 * 请求取消并等待，返回是否已取消或已执行完毕.
	 *
	 * @param uuId
	 * @return
	 */
	public boolean cancelForWait(String uuId){
		if(cancel(uuId)){
			try {
				// Eleven seconds span more than two of the holder thread's five-second polls, so a
				// running statement has had a chance to be cancelled before the state is read.
				Thread.sleep(11000);
			} catch (InterruptedException e) {
				logger.warn("", e);
			}
			JesCancelableSql cancelableSql = jesCancelableSqlMapper.selectByPrimaryKey(uuId);
			// Only CANCELLED or END count; a row still RUNNING, or marked ERROR, gives false.
			if(CANCELLED.equals(cancelableSql.getExecState())||END.equals(cancelableSql.getExecState())){
				return true;
			}
		}
		return false;
	}
	/**
	 * 获取可取消的sql执行ID.
	 *
	 * @param ssId
	 * @param ssKey
	 * @return
	 */
	public List<String> getAvailableIds(String ssId,String ssKey){
		List<String> availableIds = new ArrayList<String>();
		Map<String ,String> conditions = new HashMap<String,String>();
		// Condition keys pair a column with an operator: ssKey is matched with like, and ssId with
		// eq.
		conditions.put("f.SS_KEY:like", ssKey);
		conditions.put("f.SS_ID:eq", ssId);
		List<JesCancelableSql> availableSql = jesCancelableSqlMapper.getAvailable(conditions );
		for(JesCancelableSql cancelableSql : availableSql){
			availableIds.add(cancelableSql.getTid());
		}
		return availableIds;
	}

	private int getRunningSqlCount() {
		// Counts the rows the mapper returns in RUNNING state; queued WAITTING rows are not
		// counted.
		List<JesCancelableSql> list = jesCancelableSqlMapper.selectByExecState(RUNNING);
		return list.size();
	}
}
