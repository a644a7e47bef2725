/*
 * Gives static access to Spring's message source for localized text. The application context
 * reaches the static field through an autowired instance setter, so a bean of this class must be
 * created before any static call. The locale comes from the caller, the request's LocaleResolver,
 * or, when that is null, the current login's language. Log messages use JES_LOGGER_LOCAL instead.
 */
package jes.subsystem.s;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * <strong>Title : </strong> MessagesSupport.java<br>
 * <strong>Description : </strong><br>
 * 国际化支持。<br>
 */
public class MessagesSupport {

	private static ApplicationContext applicationContext;

	@Autowired
	public void setApplicationContext(ApplicationContext applicationContext) {
		// Every static method reads this field; it stays null until Spring injects it.
		MessagesSupport.applicationContext = applicationContext;
	}

	public static String getMessage(String key, Object[] objects, Locale locale) {
		locale = initLocale(locale);
		return applicationContext.getMessage(key, objects, locale);
	}

	public static String getMessage(String key, Object[] objects,
			String defaultMessage, Locale locale) {
		locale = initLocale(locale);
		return applicationContext.getMessage(key, objects, defaultMessage,
				locale);
	}

	/**
	 * 初始化语言：未指定时按当前登录用户的语言取值
	 */
	private static Locale initLocale(Locale locale) {
		// A null locale falls back to the current thread's Login. A language containing "en" gives
		// ENGLISH, and anything else, blank included, gives CHINA; "zh_CN" therefore gives CHINA.
		if (null == locale) {
			String language = LoginManager.getLogin().getLocaleLanguage();
			locale = StringUtil.isNotBlank(language) && language.indexOf("en") > -1 ? Locale.ENGLISH
					: Locale.CHINA;
		}
		return locale;
	}

	/**
	 * 按日志语言配置（JES_LOGGER_LOCAL）取消息
	 */
	public static String getLoggerMessage(String code, Object[] args) {
		// The locale comes from configuration rather than the user, so audit texts stay in one
		// language whoever logs in.
		String language = JesConfig.getConfigValue("JES_LOGGER_LOCAL", "zh");
		Locale locale = StringUtil.isNotBlank(language) && language.indexOf("en") > -1 ? Locale.ENGLISH
				: Locale.CHINA;
		return getMessage(code, args, locale);
	}
	
	public static String getMessage(HttpServletRequest request, String key, Object[] objects) {
		LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
		// 从请求的LocaleResolver解析地区
		Locale locale = localeResolver.resolveLocale(request);
		// initLocale only replaces the resolver's locale when it is null.
		locale = initLocale(locale);
		return applicationContext.getMessage(key, objects, locale);
	}
	public static String getMessage(HttpServletRequest request, String key, Object[] objects,
			String defaultMessage) {
		LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(request);
		Locale locale = localeResolver.resolveLocale(request);
		locale = initLocale(locale);
		// These variants return defaultMessage instead of throwing when the key has no message.
		return applicationContext.getMessage(key, objects, defaultMessage,
				locale);
	}

}
