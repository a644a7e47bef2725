/*
 * Keeps a registry from a plugin type to the Spring beans of that type and runs a callback over
 * each of them. After construction, eventPluginRegister registers EventPlugin, and other types are
 * added by calling register. forEach passes each plugin of a type to PluginCaller.call, logging
 * and swallowing exceptions so the remaining plugins still run. The constructor stores the
 * instance in a static field, so getSpringInstance reaches it without injection.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.subsystem.EventPlugin;
import jes.subsystem.PluginCaller;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 插件注册服务
 */
@Service
public class PluginService {
     
  private static final Logger logger = Logger.getLogger(PluginService.class);
   
  @Autowired
  private ApplicationContext applicationContext;
  
  /**
   * Maps each registered type to the bean-name-to-bean map taken from the context when it was
   * registered.
   */
  private Map<Class, Map<String, Object>> pluginMap = new HashMap<Class, Map<String, Object>>();
  
  /**
   * Null until Spring constructs the bean. If the class is constructed more than once, the last
   * instance wins.
   */
  private static PluginService pluginService = null;
  
  public PluginService() {
    pluginService = this;
  }
  
  public static PluginService getSpringInstance() {
    return pluginService;
  }
  
  /**
   * 注册每一组Plugin，可以在Spring的Bean的init()中编写
   * @param  pluginType
   */
  public void register(Class pluginType) {
    // Registering a type again replaces its earlier snapshot. Beans added to the context later are
    // not seen until register runs again.
    pluginMap.put(pluginType, this.applicationContext.getBeansOfType(pluginType));
    
    if (logger.isDebugEnabled()) {
      for (Object plugin : pluginMap.get(pluginType).values()) {
        logger.debug("注册Plugin ： " + plugin.getClass().getName());
      }
      logger.debug("一共注册Plugin ： " + pluginMap.size() + "组");
    }
  }
  
  /**
   * 系统默认已注册Plugin有，无另外注册
   *   1. EventPlugin
   */
  @PostConstruct
  void eventPluginRegister() {
    register(EventPlugin.class);
  }
  
  /**
   * 为每个具体的Plugin调用其执行方法
   * @param pluginType
   * @param caller
   */
  public void forEach(Class pluginType, PluginCaller caller) {
    // A type that was never registered is a no-op, logged only at debug level.
    if (null == pluginMap.get(pluginType)) {
      if (logger.isDebugEnabled()) {
         logger.debug("提示【这不是异常】：没有该类型插件被定义Plugin ： " + pluginType.getName());
      }
      return;
    }
    for (Object plugin : pluginMap.get(pluginType).values()) {
      if (logger.isDebugEnabled()) {
        logger.debug("调用Plugin ： " + plugin.getClass().getName());
      }
      try {
        // Exceptions are caught per plugin, so one failing plugin does not stop the loop.
        caller.call(plugin);
      } catch (Exception e) {
        logger.error("插件执行出现异常.", e);
      }
    }
  }
  
  public Map<Class, Map<String, Object>> getPluginMap() {
    // Returns the live registry map, so changes made by callers affect later forEach calls.
    return pluginMap;
  }
   
}
