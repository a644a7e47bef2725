/*
 * Logs the full URL of each request at info level before its handler runs and never blocks the
 * request. The post-handle and completion callbacks do nothing.
 */
package jes.ioc.web.i;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * UrlDebug时拦截器，用来打印访问的url
 */
public class UrlDebugInterceptor implements HandlerInterceptor {

    /**
     * 日志.
     */
    private static final Logger logger = Logger
            .getLogger(UrlDebugInterceptor.class);


    public UrlDebugInterceptor() {
        super();
    }

    /**
     * 处理完成.
     */
    public void afterCompletion(HttpServletRequest requset,
                                HttpServletResponse response, Object o, Exception e)
            throws Exception {
    }

    /**
     * 后处理.
     */
    public void postHandle(HttpServletRequest requset,
                           HttpServletResponse response, Object o, ModelAndView mv)
            throws Exception {
    }

    /**
     * 预处理.
     */
    public boolean preHandle(HttpServletRequest requset,
                             HttpServletResponse response, Object o) throws Exception {
        // The URL includes scheme, host and path but not the query string, because getRequestURL
        // omits it.
        logger.info("after:"+requset.getRequestURL().toString());
        return true;
    }

}
