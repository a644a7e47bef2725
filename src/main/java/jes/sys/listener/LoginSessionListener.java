/*
 * Sets how long a logged-in session may stay idle. Storing a login under the session login key
 * sets the timeout to JES_PAGE_EXPIRE minutes, with 20 as the default. For example, 20 * 60 gives
 * 1200 seconds. A null login leaves the timeout unchanged.
 */
package jes.sys.listener;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.subsystem.s.LoginService;

import org.apache.log4j.Logger;

public class LoginSessionListener implements HttpSessionAttributeListener{
	private final static Logger logger = Logger.getLogger(LoginSessionListener.class);

	@Override
	public void attributeAdded(HttpSessionBindingEvent event){

		if(LoginService.SESSION_LOGIN_LOGIN.equals(event.getName())){
			Login login = (Login)event.getValue();

			if(login!=null) {
				event.getSession().setMaxInactiveInterval(new Long(JesConfig.getConfigValue("JES_PAGE_EXPIRE", (long)20)*60).intValue());
			}
		}
	}

     @Override
     public void attributeRemoved(HttpSessionBindingEvent arg0){

     }

     /**
      * Replacing an existing login value goes through here, so it does not reset the timeout.
      */
     @Override
     public void attributeReplaced(HttpSessionBindingEvent arg0){

     }
}
