/*
 * Prepares each request for the pages and logging, then runs the rest of the chain. The request is
 * wrapped in a caching wrapper and given attributes for the context path, title, outer URL, theme,
 * local IP and language. The session's login is bound through LoginManager, and the user id goes
 * into the logging MDC. When LOG_REQUEST_FLAG is Y, which is the default, the response is wrapped
 * so downloads are copied to disk. A finally block finishes that copy and clears the MDC and MVEL
 * context, even when the chain throws. init stores the context path and real path in static fields
 * that the static getters return.
 */
package jes.subsystem.web.f;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.LoginService;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.web.BackupDownloadFileResponseWrapper;
import jes.subsystem.web.RequestCachingRequestWrapper;
import jes.tools.EasyMap;
import jes.utils.NetUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.mvel2.MvelContextManager;
import org.slf4j.MDC;

public class RequestInitFilter implements Filter {
	private final static Logger logger = Logger.getLogger(RequestInitFilter.class);

	private static final long serialVersionUID = 1783069947544538504L;

	/**
	 * These stay null until init runs.
	 */
	private static String myWebAppName = null;//取项目名
	private static String myRealPath = null;//应用根目录的真实路径

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
		throws IOException, ServletException {
		HttpServletRequest request = new RequestCachingRequestWrapper((HttpServletRequest)req);

		request.setAttribute("originalURL", request.getRequestURL());

		request.setAttribute("app", myWebAppName);

		request.setAttribute("webTitle", JesConfig.getConfigValue("JES_WEB_TITLE", "==欢迎==感谢您选用星河平台=="));

		request.setAttribute("bsysOuterUrl", getBsysOuterUrl(req));

		request.setAttribute("theme", JesConfig.getJesTheme());

		request.setAttribute("myIp", NetUtil.LOCAL_IP);

		try{
			// Any failure, including a missing session attribute, is swallowed; the login on
			// this thread is then cleared so an earlier request's login is not kept.
			Login login = (Login)request.getSession().getAttribute(LoginService.SESSION_LOGIN_LOGIN);
			LoginManager.setLogin(login);
		}catch(Exception e){
			LoginManager.setLogin(null);
		}


		String language = LoginManager.getLogin().getLocaleLanguage();
		// The check is a substring match, so "en_US" or "en" selects English. A blank value or any
		// value without "en" falls back to zh_CN with a GBK charset attribute.
		if(StringUtil.isNotBlank(language) && language.indexOf("en")>-1) {
			request.setAttribute("language", "en");
			request.setAttribute("languageCharset", "");
		}else {
			request.setAttribute("language", "zh_CN");
			request.setAttribute("languageCharset", "charset=\"GBK\"");
		}


		// Cleared here before the chain and again in finally, so the chain starts and ends with no
		// MVEL context set.
		MvelContextManager.setContext(null);

		MDC.put("userId", LoginManager.getUserId());


		if(StringUtil.isY(JesConfig.getConfigValue("LOG_REQUEST_FLAG", "Y"))) {
			res = new BackupDownloadFileResponseWrapper((HttpServletResponse)res);
		}

		// Each of the three exception kinds is logged here and then rethrown unchanged.
		try{
			chain.doFilter(request , res);
		}catch(IOException e){
			logger.error("", e);
			throw e;
		}catch(ServletException e){
			logger.error("", e);
			throw e;
		}catch(RuntimeException e){
			logger.error("", e);
			throw e;
		}finally{
			// res is only a wrapper when the flag was on. Running finish() in finally renames the
			// copy even when the chain failed part way through.
			if(res instanceof BackupDownloadFileResponseWrapper) {
				BackupDownloadFileResponseWrapper responseWrapper = (BackupDownloadFileResponseWrapper)res;
				responseWrapper.finish();
			}

			MDC.remove("userId");
			MvelContextManager.setContext(null);
		}
	}


	@Override
	public void init(FilterConfig fc) throws ServletException {
		logger.info("init(FilterConfig)");

		myWebAppName = fc.getServletContext().getContextPath();//取项目名

		logger.info("init(FilterConfig)  myWebAppName:" + myWebAppName);

		myRealPath = fc.getServletContext().getRealPath("/");
		logger.info("init(FilterConfig)  myRealPath:" + myRealPath);

	}

	/**
	 * Computed once per filter instance from the first request that reaches getBsysOuterUrl.
	 */
	private String bsysOuterUrl = null;
	public static String getMyWebAppName() {
		return myWebAppName;
	}

	public static String getMyRealPath() {
		return myRealPath;
	}




	private String getBsysOuterUrl(ServletRequest req) {
		if(bsysOuterUrl==null) {
			String originalBysOuterUrl = JesConfig.getBsysOuterUrl();
			// The configured outer URL is passed the first request's local address and port as
			// "ip" and "port". The same pair is sent once to ClusterService.updateMyPort.
			bsysOuterUrl = StringUtil.makeTruthString(originalBysOuterUrl , new EasyMap().putValue("ip", req.getLocalAddr()).putValue("port",String.valueOf(req.getLocalPort())));
			JdbcSupportDAO.getServiceBean(ClusterService.class).updateMyPort(req.getLocalAddr(), String.valueOf(req.getLocalPort()));
		}

		return bsysOuterUrl;
	}


	public void destroy() {
		logger.info("destroy()");
	}


}
