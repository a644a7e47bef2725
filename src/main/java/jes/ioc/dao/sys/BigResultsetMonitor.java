/*
 * Logs the size and a sample of every query result MyBatis maps through
 * ResultSetHandler.handleResultSets, and warns with a stack trace when a list result exceeds a
 * configured size. The interceptor lets the query run first, hands the returned object to
 * bigResultsetMonitor, then passes that same object back to the caller.
 */
package jes.ioc.dao.sys;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesMonitor4Trace;
import jes.utils.StringUtil;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.log4j.Logger;

/**
 * 
 * <p>内置插件:监听ResultSetHandler,发现超大结果集返回周边异常.</p>
 */
@Intercepts(value = {@Signature(type = ResultSetHandler.class,method = "handleResultSets",
args = { Statement.class})})
public class BigResultsetMonitor implements Interceptor {
	/** 日志记录器 */
	private static final Logger logger = Logger.getLogger("jes.dao.BigResultsetMonitor");

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// The query must run before inspection, because only the returned object is examined.
		Object result=invocation.proceed();
		bigResultsetMonitor(result);
		return result;
	}

	@Override
	public Object plugin(Object target) {
		// Wraps only targets matching the @Intercepts signature, here ResultSetHandler.
		return Plugin.wrap(target, this);
	}
	@Override
	public void setProperties(Properties properties) {
		//do nothing
	}

	/**
	 * 大结果集监视
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	public static void bigResultsetMonitor(Object result){ 
		if(result instanceof List){
			List<Object> temp=new ArrayList<>(10);
			int size=((List<Object>)result).size();
			// The threshold is read from JesConfig on every call, defaulting to 10000; with the
			// default, a 10001-row list warns but a 10000-row list does not.
			if(size>Long.valueOf(JesConfig.getConfigValue("JES_BIGRESULTSET_THRESHOLD",10000L))){
				String msg="BigResultsetMonitor:"+size;
				// The trace object is logged only for its stack, which shows which caller ran the
				// large query.
				JesMonitor4Trace e=new JesMonitor4Trace(msg);
				logger.warn(msg,e);
			}
			// Copies at most the first ten rows, so a 50000-row list yields a ten-element sample.
			for(Object o:(List<Object>)result){
				if(temp.size()==10){
					break;
				}
				temp.add(o);
			}
			// Rebinds only the local variable, so the caller still receives the full list from
			// intercept.
			result=temp;
			logger.debug("sql-query-result-size: "+size);
			//空结果集
			if(size==0){
				// An empty list logs only its size, with no sample.
				return;
			}			
		}

		if (logger.isTraceEnabled()) {
			try {
				logger.trace("sql-query-result-top10: \n"+StringUtil.formatToJson(result));
			} catch (Exception e) {				
				// If JSON formatting fails, the sample is logged with toString instead.
				logger.trace("sql-query-result(o): \n"+result);
			}
		}else
		if(logger.isDebugEnabled()&&result!=null){
			// Debug output is cut to 256 characters.
			logger.debug("sql-query-result(o): \n"+StringUtil.safeCut(result.toString(),256));
		}
	}

	/**
	 * 测试
	 * @param args
	 */
	public static void main(String[] args) {
		// Strips the grouping commas so BigDecimal can parse the text, printing 123123.456.
		System.out.println(new BigDecimal("123,123.456".replaceAll(",","")));

	}

}
