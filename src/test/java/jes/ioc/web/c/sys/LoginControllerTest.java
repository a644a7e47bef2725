/*
 * Checks the login, main page and logout flow through login.do itself. Each test uses a new
 * MockHttpSession rather than the base class's login helper, and later requests reuse whatever the
 * controller stored in that session.
 */
package jes.ioc.web.c.sys;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.hamcrest.CoreMatchers.containsString;

import jes.JesWebTest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LoginControllerTest extends JesWebTest {

	@Test
	public void adminLogsInSeesMenuAndLogsOut() throws Exception {
		MockHttpSession session = new MockHttpSession(wac.getServletContext());
		// A successful login redirects to main.do. That page lists the BSYS menu with its
		// systemConfig link, and logout then redirects to login.do.
		mvc.perform(post("/login.do").session(session).param("userId", "admin").param("password", "admin"))
				.andExpect(redirectedUrl("main.do"));
		mvc.perform(get("/main.do").session(session))
				.andExpect(content().string(containsString("基础平台")))
				.andExpect(content().string(containsString("systemConfig.do?f=BSYS.0101")));
		mvc.perform(get("/logout.do").session(session)).andExpect(redirectedUrl("login.do"));
	}

	@Test
	public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
		MockHttpSession session = new MockHttpSession(wac.getServletContext());
		// A wrong password renders the authentication-failure text. The same session is then still
		// redirected from main.do to login.do.
		mvc.perform(post("/login.do").session(session).param("userId", "admin").param("password", "wrong"))
				.andExpect(content().string(containsString("认证失败")));
		mvc.perform(get("/main.do").session(session)).andExpect(redirectedUrl("login.do"));
	}
}
