/*
 * Checks that the panels and totals supplied by a MyTasksServiceModel bean reach the task pages
 * and the totals endpoint. Before each test a stub is registered as a singleton in the parent
 * context's bean factory, and a user WF_U0 is cloned from user1. Both are removed after the test.
 * The stub writes userId and pageSize into its panel, so each assertion can see which page size an
 * endpoint passed on. Its totals list holds one subsystem with 2 tasks and one with 0.
 */
package jes.ioc.web.c.subsystems;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jes.JesWebTest;
import jes.pub.model.MyTasksServiceModel;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockHttpSession;

public class MyTasksControllerTest extends JesWebTest {

	/** 子系统提供的任务面板 */
	static class TestTasks implements MyTasksServiceModel {
		@Override
		public List<Map<String, Object>> getMyTasksContent(Map<String, String> pagePros) {
			// Returns a single entry whose user field is userId/pageSize. The page views give
			// user1/20 when no size is sent and user1/5 when pageSize=5 is sent.
			return Arrays.asList(MapUtil.mapAnything("title", "WF面板", "user", pagePros.get("userId") + "/" + pagePros.get("pageSize")));
		}

		@Override
		public List<Map<String, Object>> getMyTaskTotalInfo(Map<String, String> pagePros) {
			// WF_ZERO has a count of 0. The totals endpoint leaves it out of ssIds, giving
			// taskSize 2 and ssIds WF_SS.
			return Arrays.asList(MapUtil.mapAnything("SS_ID", "WF_SS", "CT", 2), MapUtil.mapAnything("SS_ID", "WF_ZERO", "CT", 0));
		}
	}

	/**
	 * The casts assume the parent of wac is a ConfigurableApplicationContext backed by a
	 * DefaultListableBeanFactory; otherwise a ClassCastException is thrown.
	 */
	private DefaultListableBeanFactory rootFactory() {
		return (DefaultListableBeanFactory) ((ConfigurableApplicationContext) wac.getParent()).getBeanFactory();
	}

	@Before
	public void registerPanel() {
		rootFactory().registerSingleton("testTasks", new TestTasks());
		// Copies only the password, institution and department from user1 and nothing else, which
		// is why the second test is refused for this user.
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_user(USER_ID,PASSWORD,INST_ID,DEPART_ID) select 'WF_U0',PASSWORD,INST_ID,DEPART_ID from jes_user where USER_ID='user1'");
	}

	@After
	public void removePanel() {
		// Destroying the singleton removes the stub from the root factory, so it does not linger
		// for later test classes that share the context.
		rootFactory().destroySingleton("testTasks");
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_user where USER_ID='WF_U0'");
	}

	@Test
	public void taskPagesShowThePanelsAndTotalsOfTheSubsystems() throws Exception {
		MockHttpSession user1 = login("user1", "user1");
		// toTasks.do renders a shell showing the institution and user, and its script fetches
		// toTasksView.do.
		mvc.perform(get("/toTasks.do").session(user1).param("f", "*.BSYS.0302").param("ssId", "BSYS"))
				.andExpect(content().string(containsString("<p>总行 user1</p>"))).andExpect(content().string(containsString("fetch(\"toTasksView.do?\"")));
		// No pageSize is sent here, and the panel reads user1/20.
		mvc.perform(get("/toTasksView.do").session(user1).param("f", "*.BSYS.0302").param("ssId", "BSYS"))
				.andExpect(content().string(containsString("<dt>title</dt><dd>WF面板</dd>"))).andExpect(content().string(containsString("user1/20")));
		// toTasksView2.ajax takes no f code and passes the requested pageSize of 5 on to the
		// panel.
		mvc.perform(get("/toTasksView2.ajax").session(user1).param("ssId", "BSYS").param("pageSize", "5"))
				.andExpect(content().string(containsString("title: WF面板<br>"))).andExpect(content().string(containsString("user1/5")));
		// The whole body is matched: taskSize 2 and ssIds WF_SS, with the zero-count WF_ZERO left
		// out.
		mvc.perform(get("/getMyTaskTotalInfo.ajax").session(user1).param("f", "BSYS.MYTASK")).andExpect(content().string("{\"taskSize\":2,\"ssIds\":\"WF_SS\"}"));
		// Called with no session. The ids are pipe-separated, and BSYS is the last entry listed,
		// so the unknown WF_NONE does not appear.
		mvc.perform(get("/getMyTasks.html").param("ssIds", "BSYS|WF_NONE"))
				.andExpect(content().string(containsString("{ssId: \"BSYS\", ssName: \"基础平台\"},\n];")));
		mvc.perform(get("/getMyTasks.do").session(user1).param("f", "BSYS.MYTASK").param("ssIds", "BSYS"))
				.andExpect(content().string(containsString("{ssId: \"BSYS\", ssName: \"基础平台\"}")));
	}

	@Test
	public void taskPagesAreRefusedWithoutTheMenu() throws Exception {
		// user1 passes with ssId BSYS in the first test, so it is only the change to WF_SS that
		// brings the refusal.
		mvc.perform(get("/toTasks.do").session(login("user1", "user1")).param("f", "*.BSYS.0302").param("ssId", "WF_SS"))
				.andExpect(content().string(containsString("没有权限")));
		// WF_U0 logs in with user1's password but lacks whatever grants user1 has, so BSYS.MYTASK
		// is refused.
		mvc.perform(get("/getMyTasks.do").session(login("WF_U0", "user1")).param("f", "BSYS.MYTASK").param("ssIds", "BSYS"))
				.andExpect(content().string(containsString("没有权限")));
	}
}
