/*
 * Base for service tests that need seeded SVC_ rows and a logged-in user. Before each test it runs
 * the clean script and then the insert script; after each test it runs the clean script and clears
 * the thread's login. as() logs in through the web login and installs that session's Login on the
 * current thread with a chosen language, which services then read.
 */
package jes.subsystem.s;

import java.sql.Connection;

import javax.sql.DataSource;

import jes.JesWebTest;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Spring 上下文里的平台服务测试: 每个测试前写入 svc-rows.sql 的行(SVC_ 开头), 测试后删除.
 */
public abstract class PlatformServiceTestBase extends JesWebTest {

	@Autowired
	protected DataSource dataSource;

	protected JdbcTemplate jdbc;

	@Before
	public void insertRows() throws Exception {
		// A fresh JdbcTemplate over the injected DataSource is built for each test.
		jdbc = new JdbcTemplate(dataSource);
		// Cleaning first removes rows left by an aborted run that would otherwise collide with the
		// inserts.
		cleanRows();
		run("svc-rows.sql");
		// 行改了之后刷新缓存(如 refreshCache 页面所做), 前面的测试可能已经缓存了 BSYS 的子系统国际化文本
		CacheUtil.clearCache("JES_INTERNATIONAL_MSG");
	}

	@After
	public void cleanRows() throws Exception {
		run("svc-clean.sql");
		// Clears the thread's login so one test's user does not carry into the next test on the
		// same thread.
		LoginManager.setLogin(null);
	}

	private void run(String script) throws Exception {
		try (Connection c = dataSource.getConnection()) {
			// Scripts are loaded from the classpath under this package's directory, and the
			// connection is closed after each script.
			ScriptUtils.executeSqlScript(c, new ClassPathResource("jes/subsystem/s/" + script));
		}
	}

	/** 通过 login.do 登录, 并把会话里的 Login 放到当前线程(与 RequestInitFilter 一样). */
	protected Login as(String userId, String password, String language) throws Exception {
		Login login = (Login) login(userId, password).getAttribute(LoginService.SESSION_LOGIN_LOGIN);
		// The language is set before the Login is installed, so calls made afterwards see it.
		login.setLocaleLanguage(language);
		LoginManager.setLogin(login);
		return login;
	}
}
