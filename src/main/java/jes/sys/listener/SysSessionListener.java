/*
 * Gives every new session a 30-second timeout, which LoginSessionListener lengthens once a login
 * is stored. When a session that holds a login is destroyed, its login id is removed unless
 * BSYS_LOGIN_INDB is Y. The user's wrong-password count is then reset to 0 and the first-login
 * flag set to N through updateIsFirstLogin, and LoginManager's login is cleared. Sessions without
 * a login are destroyed with no further work.
 */
package jes.sys.listener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import jes.pub.entity.User;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.LoginService;
import jes.subsystem.s.UserService;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SysSessionListener implements HttpSessionListener{
	private final static Logger logger = Logger.getLogger(SysSessionListener.class);

	@Override
	public void sessionCreated(HttpSessionEvent event) {
		if(logger.isInfoEnabled()) logger.info("sessionCreated(HttpSessionEvent) ");

		// A session that never gets a login keeps this short limit, so such sessions expire
		// quickly.
		event.getSession().setMaxInactiveInterval(+30);//30秒后登录系统过期。

	}


	@Override
	public void sessionDestroyed(HttpSessionEvent event){
        Login login = (Login)event.getSession().getAttribute(LoginService.SESSION_LOGIN_LOGIN);
       if(login!=null){
    	    WebApplicationContext webApplicationContext = WebApplicationContextUtils.getWebApplicationContext(event.getSession().getServletContext());

    	    if(!StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N"))){//如果 正式登录 不存表， 则删除登录用户。
    	    	LoginService.removeLoginId(login.getLoginId());

    	    }


    	    UserService userService = webApplicationContext.getBean(UserService.class);
	        User user = new User();
	        user.setUserId(login.getUserId());
	        user.setWrongPwdCount((short)0);
	        user.setIsFirstLogin("N");
	        // Failures are swallowed, so the login is still cleared and the destruction is still
	        // logged.
	        try{
	        	userService.updateIsFirstLogin(user);
	        }catch(Exception e){

	        }

	        // This clears LoginManager's current login, the same state RequestInitFilter sets at
	        // the start of each request.
	        LoginManager.setLogin(null);


	        logger.info("sessionDestroyed(HttpSessionEvent) " + user.getUserId());
       }

    }
}
