package jes.ioc.web.i;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 子拦截器接口。<br>
 * 实现类作为spring bean，由JesInterceptorHandler统一收集并依次调用，调用顺序不固定。
 */


public interface JesInterceptor extends HandlerInterceptor {


}
