package jes.utils;

import java.net.URL;

/**
 * 资源定位工具。
 */
public abstract class UrlUtil {

	/**
	 * 类路径资源的 URL，例如 "/jdbc.properties"；开头的 "/" 可有可无。找不到时返回 null。
	 * 先用线程上下文类加载器(Web 应用里是 WEB-INF/classes)，再用加载本类的类加载器。
	 */
	public static URL getUrl(String resource) {
		// Class loaders take names without a leading slash, so "/jdbc.properties" and
		// "jdbc.properties" find the same resource.
		String name = resource.startsWith("/") ? resource.substring(1) : resource;
		URL url = null;
		ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
		// A thread may have no context loader. In that case only this class's loader is asked.
		if (contextLoader != null) {
			url = contextLoader.getResource(name);
		}
		if (url == null) {
			url = UrlUtil.class.getClassLoader().getResource(name);
		}
		return url;
	}
}
