/*
 * Before each test, starts an in-memory LDAP directory holding user1 and nouser on a random local
 * port. It waits for the platform configuration to load, then installs a copy of it pointing LDAP
 * settings at that server. After each test the saved configuration is put back and the server is
 * stopped. The tests check login.do with each pairing of user and password.
 */
package jes.ioc.s.sys;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.net.InetAddress;
import java.util.HashMap;

import jes.JesWebTest;
import jes.pub.runtime.JesConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * login.do 经 LdapAuthorization 对本机 UnboundID 内存 LDAP 服务器(明文 ldap://)认证:
 * user1 在 LDAP 中的密码为 ldap-pw (与平台密码不同), LDAP_ORIGINALCHECK_USERS=admin 走平台自身的检查.
 */
public class LdapAuthorizationTest extends JesWebTest {
	private InMemoryDirectoryServer ldap;
	private HashMap<String, String> saved;

	@Before
	public void start() throws Exception {
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=jes,dc=test");
		// Port 0 makes the server pick a free port, which getListenPort reads back for LDAP_URL;
		// the null socket factory gives a plain listener.
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		ldap = new InMemoryDirectoryServer(cfg);
		ldap.add("dn: dc=jes,dc=test", "objectClass: domain", "dc: jes");
		ldap.add("dn: ou=people,dc=jes,dc=test", "objectClass: organizationalUnit", "ou: people");
		ldap.add("dn: uid=user1,ou=people,dc=jes,dc=test", "objectClass: inetOrgPerson", "uid: user1", "cn: user1",
				"sn: user1", "userPassword: ldap-pw");
		ldap.add("dn: uid=nouser,ou=people,dc=jes,dc=test", "objectClass: inetOrgPerson", "uid: nouser", "cn: nouser",
				"sn: nouser", "userPassword: ldap-pw");
		ldap.startListening();
		// 配置由 SystemConfigDAO 异步载入, 载入后再覆盖
		for (int i = 0; i < 300 && !JesConfig.getInnerMap().containsKey("LDAP_AUTO_ORIGINALCHECK"); i++)
			Thread.sleep(100);
		// One copy of the loaded map is kept so stop can restore it, and a second copy carries the
		// overrides that init installs.
		saved = new HashMap<String, String>(JesConfig.getInnerMap());
		HashMap<String, String> config = new HashMap<String, String>(saved);
		config.put("LDAP_URL", "ldap://127.0.0.1:" + ldap.getListenPort());
		config.put("LDAP_PREFIX", "uid=");
		// Prefix, user id and base DN joined form the DNs of the entries added above, for example
		// uid=user1,ou=people,dc=jes,dc=test.
		config.put("LDAP_BASEDN", ",ou=people,dc=jes,dc=test");
		config.put("LDAP_SECURITY_PROTOCOL", "none");
		config.put("LDAP_ORIGINALCHECK_USERS", "admin");
		// Set explicitly so the outcome does not depend on the value stored in the database.
		config.put("LDAP_AUTO_ORIGINALCHECK", "N");
		JesConfig.init(config);
	}

	@After
	public void stop() {
		JesConfig.init(saved);
		// true also closes the open client connections.
		ldap.shutDown(true);
	}

	@Test
	public void ldapUserLogsInWrongPasswordIsRefused() throws Exception {
		mvc.perform(post("/login.do").session(new MockHttpSession(wac.getServletContext())).param("userId", "user1")
				.param("password", "ldap-pw")).andExpect(redirectedUrl("main.do"));
		mvc.perform(post("/login.do").session(new MockHttpSession(wac.getServletContext())).param("userId", "user1")
				.param("password", "wrong")).andExpect(content().string(containsString("认证失败")));
		// LDAP 认证通过但 jes_user 中没有该用户: 回到登录页
		mvc.perform(post("/login.do").session(new MockHttpSession(wac.getServletContext())).param("userId", "nouser")
				.param("password", "ldap-pw")).andExpect(content().string(containsString("用户不存在")));
	}

	@Test
	public void onlyOriginalCheckUsersUseThePlatformPassword() throws Exception {
		// admin is not in the directory, so this login can only succeed through the platform's own
		// password check.
		mvc.perform(post("/login.do").session(new MockHttpSession(wac.getServletContext())).param("userId", "admin")
				.param("password", "admin")).andExpect(redirectedUrl("main.do"));
		// user1 is not listed in LDAP_ORIGINALCHECK_USERS, so its platform password is refused,
		// since LDAP holds ldap-pw.
		mvc.perform(post("/login.do").session(new MockHttpSession(wac.getServletContext())).param("userId", "user1")
				.param("password", "user1")).andExpect(content().string(containsString("认证失败")));
	}
}
