/*
 * Manages the global system configuration. It registers a "BSYS" cache when the bean is created
 * and unregisters it when the bean is destroyed. It lists and updates config items and the licence
 * through SystemConfigMapper, and copies connection settings from jdbc.properties into a view
 * model.
 */
package jes.ioc.s.sys;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.ioc.dao.sys.SystemConfigMapper;
import jes.ioc.entity.sys.SystemConfig;
import jes.pub.ext.spring.JesPropertyPlaceholderConfigurer;
import jes.utils.CacheUtil;
import jes.utils.UrlUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.ModelMap;

@Service
public class SystemConfigService {
	
	private static final Logger logger = Logger.getLogger(SystemConfigService.class);
	
	@Autowired
	private SystemConfigMapper systemConfigMapper;

	@PostConstruct
	public void init() {
		CacheUtil.registerCache("BSYS", "系统管理缓存信息");
	}
	
	@PreDestroy
	public void clear() {
		CacheUtil.unregisterCache("BSYS");
	}
	
	public List<SystemConfig> allSystemConfig() {
		return systemConfigMapper.getAll();
	}

	/**
	 * Returns true only when the primary-key update touched at least one row, so an unknown itemId
	 * yields false rather than an error.
	 */
	@Transactional
	public boolean changeSystemConfig(String itemId, String value) {
		boolean b = false;
			SystemConfig sc = new SystemConfig();
			sc.setItemId(itemId);
			sc.setItemValue(value);
			int result = systemConfigMapper.updateByPrimaryKey(sc);
			if (result > 0) {
				b = true;
			}
		return b;
	}
	
	public int updateLisence(String lisenceNum) {
		return systemConfigMapper.updateLisence(lisenceNum);
	}
	
	/**
	 * Fills the model with the driver, URL, user, pool sizes and JNDI name. The URL and user pass
	 * through JesPropertyPlaceholderConfigurer.getJesString before being exposed.
	 */
	public void setDataInfo(ModelMap map) {
		URL path = UrlUtil.getUrl("/jdbc.properties");
		InputStream is = null;
		try {
			is = path.openStream();
			Properties prop = new Properties();
			prop.load(is);
			
			map.put("driverClassName", prop.getProperty("jdbc.driverClassName"));
			map.put("url", JesPropertyPlaceholderConfigurer.getJesString(prop.getProperty("jdbc.url")));
			map.put("user", JesPropertyPlaceholderConfigurer.getJesString(prop.getProperty("jdbc.username")));
			// Only I/O errors are caught, so a missing or non-numeric ds.maxIdle or ds.maxActive
			// makes Integer.parseInt throw to the caller.
			map.put("maxIdle", Integer.parseInt(prop.getProperty("ds.maxIdle")));
			map.put("maxActive", Integer.parseInt(prop.getProperty("ds.maxActive")));
			map.put("jndi", prop.getProperty("jndi"));
		} catch (FileNotFoundException e) {
			logger.error("setDataInfo(ModelMap map)", e);
		} catch (IOException e) {
			logger.error("setDataInfo(ModelMap map)", e);
		} finally {
			// The stream is closed on every path, and a failed close is only logged.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					logger.error("setDataInfo(ModelMap map)", e);
				}
		}
	}
}
