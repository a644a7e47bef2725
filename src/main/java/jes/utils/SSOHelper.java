package jes.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录/单点登录用到的 Cookie 与客户端地址工具。
 */
public abstract class SSOHelper {

	/**
	 * 依次查看的代理头；取到第一个有效值即为客户端地址。
	 */
	private static final String[] PROXY_HEADERS = { "X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP",
			"WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR" };

	/**
	 * 取名为 name 的 Cookie 值，没有时返回 null。
	 */
	public static String getCookieValue(HttpServletRequest request, String name) {
		if (request == null || name == null) {
			return null;
		}
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * 客户端 IP。经过代理时取代理头里的地址(X-Forwarded-For 取第一个)，否则取 request.getRemoteAddr()。
	 * 代理头由客户端可以伪造，只能用于记录和展示。
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		// Headers are tried in array order. The first header with a usable entry wins, even if
		// later headers differ.
		for (String header : PROXY_HEADERS) {
			String value = request.getHeader(header);
			if (value == null) {
				continue;
			}
			for (String ip : value.split(",")) {
				ip = ip.trim();
				if (ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
					return ip;
				}
			}
		}
		// Unlike getCookieValue, a null request is not handled here.
		return request.getRemoteAddr();
	}

	/**
	 * 写入 Cookie。未指定路径时用 "/"，使同一主机上的各子系统都能读到登录标识；
	 * 一律设为 HttpOnly，页面脚本读不到。
	 */
	public static void setCookie(HttpServletResponse response, Cookie cookie) {
		// A path set by the caller is kept. HttpOnly is forced even if the caller cleared it.
		if (cookie.getPath() == null) {
			cookie.setPath("/");
		}
		cookie.setHttpOnly(true);
		response.addCookie(cookie);
	}
}
