package jes;

import javax.servlet.ServletContext;

import jes.subsystem.web.f.RequestInitFilter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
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
		@ContextConfiguration(name = "root", locations = "classpath:spring/applicationContext.xml"),
		@ContextConfiguration(name = "mvc", locations = "file:src/main/webapp/WEB-INF/spring-mvc.xml") })
public abstract class JesWebTest {

	@Autowired
	protected WebApplicationContext wac;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() throws Exception {
		// 与 ContextLoaderListener 一样登记根上下文, 供 ContextLoader.getCurrentWebApplicationContext() 使用
		WebApplicationContext root = (WebApplicationContext) wac.getParent();
		ServletContext sc = wac.getServletContext();
		if (ContextLoader.getCurrentWebApplicationContext() != root) {
			sc.removeAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
			new ContextLoader(root).initWebApplicationContext(sc);
		}
		RequestInitFilter requestInitFilter = new RequestInitFilter();
		requestInitFilter.init(new MockFilterConfig(sc));
		mvc = MockMvcBuilders.webAppContextSetup(wac)
				.addFilters(new CharacterEncodingFilter("UTF-8", true), requestInitFilter).build();
	}

	/** 登录, 返回登录后的会话. */
	protected MockHttpSession login(String userId, String password) throws Exception {
		MockHttpSession session = new MockHttpSession(wac.getServletContext());
		ResultActions r = mvc.perform(post("/login.do").session(session).param("userId", userId).param("password", password));
		r.andReturn();
		return session;
	}
}
