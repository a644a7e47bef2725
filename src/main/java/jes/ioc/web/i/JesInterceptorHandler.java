/*
 * Acts as one Spring HandlerInterceptor that fans each callback out to every JesInterceptor bean,
 * found through JdbcSupportDAO when the setter is injected. preHandle stops at the first
 * interceptor that returns false and rethrows any exception. postHandle and afterCompletion log
 * failures and keep going, except in development mode, where they throw a JesDebugException that
 * carries the full stack trace.
 */
package jes.ioc.web.i;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 通过spring来初始化此类.
 *         用于将多个拦截器链在一起一起使用
 */
public class JesInterceptorHandler implements HandlerInterceptor {

    private final static Logger logger = LoggerFactory.getLogger(JesInterceptorHandler.class);

    /**
     * Stays null until setJdbcSupportDAO runs. The callbacks iterate over it, so they depend on
     * that injection having taken place.
     */
    private Collection<JesInterceptor> interceptors;

    /**
     * 加入多个子拦截器
     *
     * @param jdbcSupportDAO
     */
    @Autowired
    public void setJdbcSupportDAO(JdbcSupportDAO jdbcSupportDAO) {
        // The injected DAO itself is not kept. It only triggers this static lookup of all
        // JesInterceptor beans, whose map values are then iterated in the map's order.
        this.interceptors = JdbcSupportDAO.getBeansOfType(JesInterceptor.class).values();
    }

    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o) throws Exception {

        for (JesInterceptor jesInterceptor : interceptors) {
            try {
                boolean result = jesInterceptor.preHandle(httpServletRequest, httpServletResponse, o);
                if (!result) {
                    // The remaining interceptors are skipped once one of them vetoes the request.
                    return false;
                }
            } catch (Exception e) {
                logger.error("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=preHandle异常:", e);
                if (JesConfig.isDevEnv()) {
                    throw new JesDebugException("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=preHandle异常:"+ExceptionUtils.getFullStackTrace(e));
                }
                // Outside development mode, the original exception is rethrown unchanged, which
                // aborts the request.
                throw e;
            }
        }

        return true;
    }

    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {
        for (JesInterceptor jesInterceptor : interceptors) {
            try {
                // A failure here is logged but does not stop later interceptors, unless the
                // application runs in development mode.
                jesInterceptor.postHandle(httpServletRequest, httpServletResponse, o, modelAndView);
            } catch (Exception e) {
                logger.error("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=postHandle异常:", e);
                if (JesConfig.isDevEnv()) {
                    throw new JesDebugException("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=postHandle异常:"+ExceptionUtils.getFullStackTrace(e));
                }
            }
        }
    }

    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {
        for (JesInterceptor jesInterceptor : interceptors) {
            try {
                // The handler's exception e is passed on to each interceptor. An interceptor's own
                // exception ex is logged and does not end the loop, except in development mode.
                jesInterceptor.afterCompletion(httpServletRequest, httpServletResponse, o, e);
            } catch (Exception ex) {
                logger.error("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=afterCompletion异常:", ex);
                if (JesConfig.isDevEnv()) {
                    throw new JesDebugException("执行到拦截器:" + jesInterceptor.getClass().getName() + ",method=afterCompletion异常:"+ExceptionUtils.getFullStackTrace(ex));
                }
            }
        }
    }


}
