/*
 * Base class for web integration tests that starts the application as web.xml does, over
 * src/main/webapp: a root context from JesContextLoaderListener, with a child MVC context from
 * spring-mvc.xml. Before each test a MockMvc is built over the injected context, with UTF-8
 * encoding and RequestInitFilter in front. login posts credentials to /login.do so that subclasses
 * can reuse the returned session in later requests.
 */
package jes;

import jes.pub.ext.spring.JesContextLoaderListener;
import jes.subsystem.web.f.RequestInitFilter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.MergedContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.support.AbstractContextLoader;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.context.web.WebMergedContextConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StringUtils;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * 按 web.xml 组装的应用(根上下文 + DispatcherServlet 上下文 + 过滤器), 连接 db/mariadb.sh 准备的数据库.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
		// The root level uses its own loader so that the context is built by the same listener as
		// in deployment; the mvc level uses the default web loader and becomes the root's child.
		@ContextConfiguration(name = "root", locations = "classpath:spring/applicationContext.xml", loader = JesWebTest.WebXmlRootLoader.class),
		@ContextConfiguration(name = "mvc", locations = "file:src/main/webapp/WEB-INF/spring-mvc.xml") })
public abstract class JesWebTest {

	// The context injected for a hierarchy is the one at the lowest level, here mvc.
	@Autowired
	protected WebApplicationContext wac;

	protected MockMvc mvc;

	/**
	 * 与 web.xml 一样由 JesContextLoaderListener 启动根上下文(同时设置应用目录和应用名).
	 */
	public static class WebXmlRootLoader extends AbstractContextLoader {

		@Override
		public ApplicationContext loadContext(MergedContextConfiguration config) {
			// @WebAppConfiguration makes the runner pass a WebMergedContextConfiguration, which is
			// what the cast relies on; FileSystemResourceLoader resolves the relative base path
			// from the working directory.
			MockServletContext sc = new MockServletContext(((WebMergedContextConfiguration) config).getResourceBasePath(),
					new FileSystemResourceLoader());
			sc.setServletContextName("jes");
			// The locations are passed as contextConfigLocation so the listener reads them as it
			// would from web.xml; the single location becomes
			// classpath:spring/applicationContext.xml.
			sc.addInitParameter(ContextLoader.CONFIG_LOCATION_PARAM, StringUtils.arrayToCommaDelimitedString(config.getLocations()));
			return new JesContextLoaderListener().initWebApplicationContext(sc);
		}

		@Override
		public ApplicationContext loadContext(String... locations) {
			// The runner loads through the merged-configuration overload, so this location-only
			// form is not supported.
			throw new UnsupportedOperationException();
		}

		@Override
		protected String getResourceSuffix() {
			return "-context.xml";
		}
	}

	@Before
	public void setUpMvc() throws Exception {
		RequestInitFilter requestInitFilter = new RequestInitFilter();
		// MockMvc does not call Filter.init, so the filter is initialised here by hand with the
		// test servlet context.
		requestInitFilter.init(new MockFilterConfig(wac.getServletContext()));
		// Filters run in list order: the encoding filter forces UTF-8 on both request and
		// response, and then RequestInitFilter runs.
		mvc = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(new CharacterEncodingFilter("UTF-8", true), requestInitFilter).build();
	}

	/** 登录, 返回登录后的会话. */
	protected MockHttpSession login(String userId, String password) throws Exception {
		MockHttpSession session = new MockHttpSession(wac.getServletContext());
		ResultActions r = mvc.perform(post("/login.do").session(session).param("userId", userId).param("password", password));
		// The response is not checked, so the session comes back whatever the outcome, and a
		// failed login only shows in later requests.
		r.andReturn();
		return session;
	}
}
