/*
 * Authenticates users against an LDAP directory configured through JesConfig keys, with optional
 * fallbacks to the local password check. checkAuth chooses the name to bind as (the raw user id, a
 * DESCRIPTION mapped from jes_user, or a DN found by searching as the service account) and
 * authCheck then binds with it. The two registered caches hold the mapped names and the found DNs
 * per user id. getLdapContext opens every directory connection, and both callers close the context
 * they obtain.
 */
package jes.ioc.s.sys;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.third.AuthorizationManager;
import jes.pub.third.LoginInfo;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.UserService;
import jes.tools.AuthorizationData;
import jes.tools.EasyMap;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ldap 身份验证
 */
@Service
public class LdapAuthorization implements AuthorizationManager {
	private static final Logger logger = Logger
			.getLogger(LdapAuthorization.class);

	@Autowired
	private UserService userService;

	static {
		CacheUtil.registerCache("JES_USER_IDNAME4LDAP","LDAP用户-JES用户 id-name Mapping");
		CacheUtil.registerCache("LDAP_USER_FOUND","LDAP用户Finder查询结果");
	}

	public static LdapContext getLdapContext() {
		return getLdapContext(JesConfig.getConfigValue("LDAP_ACCOUNT"),
				JesConfig.getConfigValue("LDAP_PASSWORD"));
	}

	/**
	 * Returns a bound context for the given account, or null when binding fails; the principal is
	 * PREFIX + userName + BASEDN, so with prefix uid= and base ,dc=ex,dc=org the user u1 binds as
	 * uid=u1,dc=ex,dc=org.
	 */
	public static LdapContext getLdapContext(String userName,String password) {
		String FACTORY = JesConfig.getConfigValue("LDAP_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
		String URL = JesConfig.getConfigValue("LDAP_URL");
		String PREFIX = JesConfig.getConfigValue("LDAP_PREFIX", "");
		String BASEDN = JesConfig.getConfigValue("LDAP_BASEDN", "");

		String SERVICE_ACCOUNT = userName;
		String SERVICE_PASSWORD = password;

		String SECURITY_PROTOCOL = JesConfig.getConfigValue(
				"LDAP_SECURITY_PROTOCOL", "ssl");
		String VERSION = JesConfig.getConfigValue("LDAP_VERSION", "3");
		String AUTHENTICATION = JesConfig.getConfigValue(
				"LDAP_SECURITY_AUTHENTICATION", "simple");
		String AUTHORITATIVE = JesConfig.getConfigValue(
				"LDAP_SECURITY_AUTHORITATIVE", "true");

		// These are JVM-wide system properties, not per-connection settings, and each is set only
		// when its key is configured non-blank.
		if (StringUtil.isNotBlank(JesConfig.getConfigValue(
				"LDAP_SECURITY_SSL_TRUSTSTORE", ""))) {
			System.setProperty("javax.net.ssl.trustStore", JesConfig
					.getConfigValue("LDAP_SECURITY_SSL_TRUSTSTORE", ""));
			System.setProperty("javax.net.ssl.trustStoreType", JesConfig
					.getConfigValue("LDAP_SECURITY_SSL_TRUSTSTORETYPE", "JKS"));
		}
		if (StringUtil.isNotBlank(JesConfig.getConfigValue(
				"LDAP_SECURITY_SSL_TRUSTSTOREPASSWORD", ""))) {
			System.setProperty("javax.net.ssl.trustStorePassword", JesConfig
					.getConfigValue("LDAP_SECURITY_SSL_TRUSTSTOREPASSWORD"));
		}

		LdapContext ctx = null;
		Control[] controls = null;

		Hashtable<String, String> env = new Hashtable<String, String>();
		try {

			env.put(Context.SECURITY_PROTOCOL, SECURITY_PROTOCOL);

			// 设置 LDAP 版本信息
			env.put("java.naming.ldap.version", VERSION);
			// 设置 LDAP 认证方式 simple/strong(SSL)
			env.put(Context.SECURITY_AUTHENTICATION, AUTHENTICATION);
			// 指定是否要求权威服务
			env.put(Context.AUTHORITATIVE, AUTHORITATIVE);
			// 指定工厂类
			env.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
			// 指定 LDAP 服务地址
			env.put(Context.PROVIDER_URL, URL);
			// 管理员条目 DN
			env.put(Context.SECURITY_PRINCIPAL, PREFIX + SERVICE_ACCOUNT
					+ BASEDN);
			// 管理员条目密码
			env.put(Context.SECURITY_CREDENTIALS, SERVICE_PASSWORD);

			logger.debug(withoutCredentials(env) + "");
			ctx = new InitialLdapContext(env, controls);
		} catch (NamingException e) {
			// A failed bind is logged without credentials and becomes a null return, which callers
			// must check.
			logger.error("连接 ldap 服务器出错,ldap-connect-info:" + withoutCredentials(env), e);
		}

		return ctx;
	}

	// 日志输出用, 去掉密码
	private static Hashtable<String, String> withoutCredentials(Hashtable<String, String> env) {
		Hashtable<String, String> copy = new Hashtable<String, String>(env);
		copy.remove(Context.SECURITY_CREDENTIALS);
		return copy;
	}

	// 转义 LDAP 过滤器中的特殊字符
	private static String escapeLdapFilterValue(String value) {
		// Each filter-special character becomes a backslash and two hex digits, so a user id a*b
		// turns into a\2ab and matches literally instead of as a wildcard; null passes through
		// unchanged.
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true only if a bind as the user succeeds. With no service account configured the
	 * first bind already uses the user's own credentials; otherwise the service account connects
	 * and the context is then re-pointed at the user and reconnected, which performs the real
	 * check.
	 */
	public static boolean authCheck(String userName, String password) {
		boolean checkResult = false;
		// An empty password is refused here and never sent as a bind.
		if (StringUtil.isEmpty(password))
			return checkResult;
		LdapContext ldapCtx = null;
		if (StringUtil.isBlank(JesConfig.getConfigValue("LDAP_ACCOUNT", "")))
			ldapCtx = getLdapContext(userName, password);
		else
			ldapCtx = getLdapContext();
		if (null == ldapCtx)
			return checkResult;

		String PREFIX = JesConfig.getConfigValue("LDAP_PREFIX", "");
		String BASEDN = JesConfig.getConfigValue("LDAP_BASEDN", "");

		String userDN;
		// In finder mode the caller passes the full DN from findLdapUser, so no prefix or base DN
		// is added.
		if (StringUtil.isY(JesConfig.getConfigValue("LDAP_USER_FINDER", "N")))
			userDN = userName;
		else
			userDN = PREFIX + userName + BASEDN;

		logger.debug("authCheck,LDAP SECURITY_PRINCIPAL(userDN):" + userDN);

		try {
			// 用户登录名条目的 DN
			ldapCtx.addToEnvironment(Context.SECURITY_PRINCIPAL, userDN);
			// 用户登录密码
			ldapCtx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
			// reconnect repeats the bind with the new principal and credentials; a NamingException
			// from it is what marks the check as failed.
			ldapCtx.reconnect(null);

			checkResult = true;

			logger.debug("用户 [" + userName + "] 成功认证");

		} catch (NamingException e) {
			checkResult = false;

			logger.debug("用户 [" + userName + "] 成功失败", e);
			e.printStackTrace();
		} finally {
			if (null != ldapCtx) {
				try {
					ldapCtx.close();
				} catch (NamingException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		return checkResult;
	}

	@Override
	public LoginInfo checkAuth(final AuthorizationData ad) {

		// Users in the comma-separated LDAP_ORIGINALCHECK_USERS try the local check first;
		// appending a comma to both sides lets ops match in admin,ops. A failed local check falls
		// through to LDAP rather than rejecting.
		if ((JesConfig.getConfigValue("LDAP_ORIGINALCHECK_USERS", "") + ",")
				.contains(ad.getUserId() + ","))// 直接用户密码检查
		{
			Login login = userService.jesOriginalCheck(ad);
			if (login.isLogined())
				return new LoginInfo(true);
		}
		String name = ad.getUserId();
		// With mapping on, the bind name is the user's DESCRIPTION from jes_user, looked up
		// through the JES_USER_IDNAME4LDAP cache per user id; a query error yields null and
		// therefore a user-not-found rejection.
		if (StringUtil.isY(JesConfig.getConfigValue("LDAP_USER_MAPPING", "N"))) {
			name = CacheUtil.getCacheValue("JES_USER_IDNAME4LDAP", ad.getUserId(), new ObjectBuilder<String>() {
				@Override
				public String getObject() {
					String qName;
					try {
						qName = JdbcSupportDAO.queryForString("select DESCRIPTION from jes_user where USER_ID=?", ad.getUserId());
						logger.info("ldap用户mapping:" + qName);
					} catch (Exception e) {
						logger.error("ldap用户mapping失败:" + ad.getUserId(), e);
						qName=null;
					}
					return qName;
				}
			});
			if (StringUtil.isBlank(name)) {
				logger.warn("用户在jes_user中不存在:" + ad.getUserId());
				return new LoginInfo(false, "用户不存在");
			}
		}
		
		// Finder mode searches by the original user id and replaces the name, overriding any
		// mapped name from the step above.
		if (StringUtil.isY(JesConfig.getConfigValue("LDAP_USER_FINDER", "N"))) {
			name=findLdapUser(ad);
			if(StringUtil.isBlank(name))
				return new LoginInfo(false, "LDAP身份验证失败");
		}
		
		boolean checkResult;
		try {	
			checkResult = authCheck(name, ad.getPassword());
		} catch (Exception e) {
			logger.warn("LDAP 身份验证失败", e);
			checkResult = false;
		}
		if (checkResult)
			return new LoginInfo(true);
		else if (StringUtil.isY(JesConfig.getConfigValue("LDAP_AUTO_ORIGINALCHECK", "N"))) {
			// With LDAP_AUTO_ORIGINALCHECK on, a user the directory rejects can still log in
			// through the local password check.
			Login login = userService.jesOriginalCheck(ad);
			if (login.isLogined())
				return new LoginInfo(true);
		}
		return new LoginInfo(false, "认证失败");
	}

	/**
	 * Finds the user's full DN by searching as the service account, caching the result per user id
	 * in LDAP_USER_FOUND; returns null when nothing matches or the search fails.
	 */
	private String findLdapUser(final AuthorizationData ad) {
		String name = CacheUtil.getCacheValue("LDAP_USER_FOUND", ad.getUserId(),
				new ObjectBuilder<String>() {
					@Override
					public String getObject() {
						String nameInNamespace = null;
						LdapContext ctx = null;
						try {
							String filter = JesConfig.getConfigValue("LDAP_USER_FINDER_FILTER", "(&(objectClass=user)(sAMAccountName=${uid}))");
							String searchBase = JesConfig.getConfigValue("LDAP_USER_FINDER_BASE", "");
							String attribut = JesConfig.getConfigValue("LDAP_USER_FINDER_ATTRIBUTE", "cn");
							
							logger.debug("LDAP Finder Filter Config:"+filter+",searchBase:"+searchBase+",attribut:"+attribut);
							ctx = getLdapContext();

							SearchControls searchControls = new SearchControls();
							searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);// 搜索范围
							searchControls.setTimeLimit(3600000); // 超时设置为1小时
							searchControls.setCountLimit(1);
							searchControls.setReturningObjFlag(true);
							searchControls.setReturningAttributes(new String[] {attribut });

							// The ${uid} placeholder in the filter template receives the escaped
							// user id, so filter characters in the id cannot change the query.
							filter=StringUtil.makeTruthString(filter, new EasyMap().putValue("uid", escapeLdapFilterValue(ad.getUserId())));
							logger.debug("LDAP Finder Filter:"+filter+",searchBase:"+searchBase+",attribut:"+attribut);
							NamingEnumeration<SearchResult> answer = ctx.search(searchBase, filter, searchControls);
							if (answer.hasMoreElements()) {
								SearchResult result = answer.next();
								// The entry's full DN is returned; the requested attribute itself
								// is not read.
								nameInNamespace = result.getNameInNamespace();
							}
							else
								logger.warn("ldap用户未找到; Filter:"+filter+",searchBase:"+searchBase+",attribut:"+attribut);
						} catch (Exception e) {
							// A null context from a failed service bind makes search throw, so
							// that case also ends here with a null result.
							logger.error("ldap用户Find失败"+ ad.getUserId(), e);
						} finally {
							if (ctx != null) {
								try {
									ctx.close();
								} catch (NamingException e) {
								}
							}
						}
						return nameInNamespace;
					}
				});
		return name;

	}

}
