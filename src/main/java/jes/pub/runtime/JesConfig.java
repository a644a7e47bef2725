/*
 * Holds the application's configuration as a static string map that init replaces as a whole, and
 * answers typed lookups that take defaults. init also sets log4j levels for loggers related to
 * JDBC, based on JES_ENV_TYPE. A lookup of a key that is absent from the map is logged. In a DEV
 * environment that key is also inserted once into jes_config or jes_ss_config, with a trimmed
 * stack trace showing where it was asked for. The environment checks read the same map, so they
 * depend on init having run first.
 */
package jes.pub.runtime;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import jes.pub.ext.spring.JesContextLoaderListener;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class JesConfig {
	private static final Logger logger = Logger.getLogger(JesConfig.class);

	/**
	 * Shared by every static lookup; init clears and refills this map in place instead of swapping
	 * in a new one.
	 */
	protected static final Map<String, String> configMap=new HashMap<>();
	/**
	 * Keys already reported as missing in this JVM. add() returning false stops a second database
	 * insert for the same key.
	 */
	private static final Set<String> lostConfigSet=new ConcurrentSkipListSet<String>();

	private JesConfig(){}

	public static void init(HashMap<String,String> configMap){
		JesConfig.configMap.clear();
		JesConfig.configMap.putAll(configMap);
		// A failure while adjusting log levels is swallowed, so the new configuration still takes
		// effect.
		try {
			autoConfigJdbcLogger();
		} catch (Exception e) {
			// 日志级别配置失败不影响初始化
		}
	}

	/**
	 * 当JES_ENV_TYPE为DEV时，开启最详细的查询日志
	 * 当JES_ENV_TYPE为TEST时，开启详细的查询日志
	 * 当JES_ENV_TYPE为其它值时，关闭查询日志
	 * 再将org.springframework.jdbc.core.JdbcTemplate也设置一下
	 */
	private static void autoConfigJdbcLogger() {
		// AUTO_CONFIG_JDBC_LOGGER defaults to Y, so only an explicit N skips the level changes.
		if ("N".equals(JesConfig.getConfigValue("AUTO_CONFIG_JDBC_LOGGER", "Y")))
			return;

		// DEV gives TRACE and TEST gives DEBUG; any other or missing JES_ENV_TYPE gives WARN for
		// the four loggers below.
		String level = isDevEnv() ? "TRACE" :(isTestEnv() ? "DEBUG" : "WARN");
		logger.info("autoConfigJdbcLogger:  JES_ENV_TYPE=" + JesConfig.getConfigValue("JES_ENV_TYPE") + ";JdbcLogger level=" + Level.toLevel(level));

		for (String name : ListUtil.makeList("jes.ioc.dao","jes.subsystem.dao"
				,"org.springframework.jdbc.core.JdbcTemplate"
				,"jes.pub.ext.spring.JesJdbcTemplate")) {
			final Logger logg = org.apache.log4j.LogManager.getLogger(name);
			synchronized (logg) {
				logg.setLevel(Level.toLevel(level));
			}
		}

		// The StatementCreatorUtils logger gets TRACE in both DEV and TEST, while the loggers
		// above get only DEBUG under TEST.
		level = isDevEnv() || isTestEnv() ? "TRACE" : "WARN";
		logger.info("autoConfigJdbcLogger:  JES_ENV_TYPE=" + JesConfig.getConfigValue("JES_ENV_TYPE") + ";JdbcLogger level=" + Level.toLevel(level));
		final Logger theL = org.apache.log4j.LogManager.getLogger("org.springframework.jdbc.core.StatementCreatorUtils");
		synchronized (theL) {
			theL.setLevel(Level.toLevel(level));
		}
	}
	
	public static String getConfigValue(String configItem) {
		String v = configMap.get(configItem);
		// null comes back both for a missing key and for a key mapped to null; only the missing
		// case goes on to insertLostItem.
		if(v==null){
			logger.info("getConfigValue(String) - configItem:["+configItem+"]未定义");
			if(!configMap.containsKey(configItem))
				insertLostItem(configItem);
		}
		return v;
	}

	// DEV模式下，入库一份.
	private static void insertLostItem(String configItem) {
		try{
			// JES_ENV_TYPE is skipped because isDevEnv reads it. A missing JES_ENV_TYPE would
			// otherwise loop back here without end.
			if(configItem.equals("JES_ENV_TYPE") || !isDevEnv())
				return;

			if(lostConfigSet.add(configItem)){
				JesMetaDataDefineException JesMetaDataDefineException = new JesMetaDataDefineException("配置项缺失");
				// The fresh exception's stack shows the caller that asked for the key. clear
				// removes the noise, and the text is cut to 400 characters before it is stored as
				// ITEM_DESC.
				String errorStackString = clear(StringUtil.getErrorStackString(JesMetaDataDefineException));
				errorStackString=StringUtil.safeCut(errorStackString, 400);

				logger.warn("配置项缺失:["+configItem+"].",JesMetaDataDefineException);

				// A dotted key is split at its first dot, so "ab.cd.ef" gives ssId "ab" and itemId
				// "cd.ef" in jes_ss_config. A key without a dot goes into jes_config as it is.
				if(configItem.indexOf('.') >-1){
					String ssId = configItem.substring(0,configItem.indexOf('.'));
					String itemId = configItem.substring(configItem.indexOf('.')+1);

					JdbcSupportDAO.getJdbcTemplate().update(
							"INSERT INTO jes_ss_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT, SS_ID) VALUES (?, ?, '', 'textbox', null, '', ?, '3.0', 'lost', 54, 'normal', ?)"
							, itemId,itemId,errorStackString,ssId);
				}else{
					JdbcSupportDAO.getJdbcTemplate().update(
							"INSERT INTO jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT) VALUES (?, ?, '', 'textbox', '', '', ?, '3.0', '9.lost', 1000, null)"
							,configItem,configItem, errorStackString);
				}
			}
		}catch(Throwable e){
			// Every failure here, database errors included, is only logged, so a config read never
			// throws from this path.
			logger.error("",e);
		}
	}

	/**
	 * Removes the stack-frame text that starts with "at " followed by JesConfig, or by java, sun,
	 * com or org, up to the end of the line. It then drops lines shorter than 5 characters, which
	 * leaves the message line and the application frames.
	 */
	private static String clear(String errorStackString) {
		String newString = errorStackString.replaceAll("at jes\\.pub\\.runtime\\.JesConfig.+", "");
		newString = newString.replaceAll("at java.+", "");
		newString = newString.replaceAll("at sun.+", "");
		newString = newString.replaceAll("at com.+", "");
		newString = newString.replaceAll("at org.+", "");

		String[] errorStack = newString.split("\n");
		newString = "";
		for (String s : errorStack) {
			newString += s.length() < 5 ? "" : (s +"\n");
		}
		return newString;
	}


	 
	/**
	 * A missing key returns the list passed in, or a new empty LinkedList when that list is null.
	 * A value that is present is split on commas, so "a,b" gives [a, b].
	 */
	public static List<String>  getConfigValue(String configItem,List<String> list) {
		String configValue = getConfigValue(configItem);				//不抛错
		if(configValue==null)
			return list==null ? new LinkedList<String>() :list;
		else
			return ListUtil.makeList(configValue.split(","));
	}

	/**
	 * @see #getConfigValue(String)
	 */
	public static String getConfigValue(String configItem,String defaultValue){
		String configValue = getConfigValue(configItem);				//不抛错
		return StringUtil.nvl(configValue,defaultValue);
	}
	public static long getConfigValue(String configItem,long defaultValue){
		String configValue = getConfigValue(configItem);
		try {
			// A value that Long.parseLong rejects, such as "10s", returns defaultValue instead of
			// throwing.
			return Long.parseLong(StringUtil.nvl(configValue,String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}


	public static String getBsysOuterUrl() {
		// These methods read configMap directly, so a missing URL never reaches insertLostItem.
		// Instead, an error is logged and a template URL with ${ip} and ${port} placeholders plus
		// the web app name is returned.
		if(StringUtil.isEmpty(configMap.get("BSYS_OUTER_URL"))){
			JesConfig.logger.error("JesConfig.BSYS_OUTER_URL lost.");
			return "http://${ip}:${port}/"+JesContextLoaderListener.getWebAppName();
		}
		return configMap.get("BSYS_OUTER_URL");
	}
	public static String getBsysInnerUrl() {
		if(StringUtil.isEmpty(configMap.get("BSYS_INNER_URL"))){
			JesConfig.logger.error("JesConfig.BSYS_INNER_URL lost.");
			return "http://${ip}:${port}/"+JesContextLoaderListener.getWebAppName();
		}

		return configMap.get("BSYS_INNER_URL");
	}

	@SuppressWarnings("deprecation")
	public static String getJesTheme() {
		// Falls back to "gray" when JES_THEME is absent or mapped to null.
		return configMap.get("JES_THEME")==null ? "gray":  configMap.get("JES_THEME");
	}

	public static boolean isDevEnv(){
		return "DEV".equals(getConfigValue("JES_ENV_TYPE"));
	}

	public static boolean isTestEnv() {
		return "TEST".equals(getConfigValue("JES_ENV_TYPE"));
	}


	public static boolean isLogbyZh(){
		// "zh" is passed as the default for JES_LOGGER_LOCAL. Any value other than zh or en makes
		// both isLogbyZh and isLogbyEn false.
		return "zh".equals(getConfigValue("JES_LOGGER_LOCAL", "zh"));
	}
	public static boolean isLogbyEn(){
		return "en".equals(getConfigValue("JES_LOGGER_LOCAL", "zh"));
	}

	public static Locale getLogLocale() {
		// Only "en" selects English; every other value gives Chinese.
		if("en".equals(getConfigValue("JES_LOGGER_LOCAL", "zh")))
			return Locale.ENGLISH;
		else
			return Locale.CHINESE;
	}
	@Deprecated
	public static Map<String, String> getInnerMap(){
		// Returns a copy, so changes to the copy do not reach the live configuration.
		Map<String,String> map=new HashMap<>();
		map.putAll(JesConfig.configMap);
		return map;
	}

	public static void main(String[] args) {
		// A quick check of the "prefix.+" regex style that clear uses.
		System.out.println("AA.BB.CC\naa.bb.dd\ncc.dd".replaceAll("aa\\.bb.+",""));
	}
}
