/*
 * Tests the per-subsystem configuration page and its save action on jes_ss_config for subsystem
 * CF_SS. It also checks how an f code with a * prefix is authorised through ssId or menuOfSsId.
 * Setup inserts a textbox item CF_A and a combox item CF_B with Y and N choices, and teardown
 * deletes every CF_SS row.
 */
package jes.ioc.web.c.sys;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import jes.JesWebTest;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

public class SsConfigControllerTest extends JesWebTest {

	/**
	 * The placeholders take the item id, name, value, type, type arguments and order. SS_ID and
	 * the group are fixed.
	 */
	private static final String INSERT = "insert into jes_ss_config (SS_ID, ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_GROUP, ITEM_ORDER) values ('CF_SS', ?, ?, ?, ?, ?, '1.base', ?)";

	private JdbcTemplate jdbc;

	@Before
	public void addItems() {
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update(INSERT, "CF_A", "CF文本", "a", "textbox", null, 1);
		jdbc.update(INSERT, "CF_B", "CF开关", "Y", "combox", "Y:是,N:否", 2);
	}

	@After
	public void removeItems() {
		jdbc.update("delete from jes_ss_config where SS_ID='CF_SS'");
	}

	/**
	 * Reads the stored value from the table directly, not through JesConfig.
	 */
	private String value(String itemId) {
		return jdbc.queryForObject("select ITEM_VALUE from jes_ss_config where SS_ID='CF_SS' and ITEM_ID=?", String.class, itemId);
	}

	@Test
	public void pageShowsTheSubsystemItems() throws Exception {
		// The combox arguments Y:是,N:否 become inputValue entries, N among them, and ssId is kept
		// in the page's links.
		mvc.perform(get("/ssConfig.do").param("f", "*.0001").param("ssId", "CF_SS").session(login("admin", "admin")))
				.andExpect(content().string(containsString("\"name\":\"CF_A\"")))
				.andExpect(content().string(containsString("\"inputValue\":\"N\"")))
				.andExpect(content().string(containsString("ssId=CF_SS")));
	}

	@Test
	public void saveUpdatesExistingItemsAndReloadsConfig() throws Exception {
		MockHttpSession session = login("admin", "admin");
		// CF_UNKNOWN has no row, so it is ignored rather than inserted.
		mvc.perform(post("/saveSsConfig.ajax").param("f", "*.0001.add").param("ssId", "CF_SS").param("CF_A", "b")
				.param("CF_B", "N").param("CF_UNKNOWN", "x").session(session))
				.andExpect(content().string("{\"success\":\"此次配置修改成功\"}"));
		assertEquals("b", value("CF_A"));
		assertEquals("N", value("CF_B"));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from jes_ss_config where ITEM_ID='CF_UNKNOWN'", Integer.class));
		// The reloaded value may not be visible at once. The loop polls up to 50 times, 100 ms
		// apart, about 5 s, before asserting.
		for (int i = 0; i < 50 && !"b".equals(JesConfig.getConfigValue("CF_SS.CF_A")); i++) {
			Thread.sleep(100);
		}
		assertEquals("b", JesConfig.getConfigValue("CF_SS.CF_A"));

		// 超长的值: 批量更新失败, 返回 failure, 同一次提交的其他项也不保存
		String tooLong = new String(new char[2001]).replace('\0', 'x');
		mvc.perform(post("/saveSsConfig.ajax").param("f", "*.0001.add").param("ssId", "CF_SS").param("CF_A", "c").param("CF_B", tooLong)
				.session(session))
				.andExpect(content().string(containsString("\"failure\":\"此次配置修改失败")));
		assertEquals("b", value("CF_A"));
		assertEquals("N", value("CF_B"));
	}

	@Test
	public void starFunctionIsCheckedAgainstTheMenusOfSsId() throws Exception {
		MockHttpSession session = login("user1", "user1");
		// Without ssId the * function is refused, as it is with CF_SS. BSYS passes, and the page
		// keeps ssId=BSYS.
		mvc.perform(get("/ssConfig.do").param("f", "*.0001").session(session))
				.andExpect(content().string(containsString("您没有权限访问该功能!")));
		mvc.perform(get("/ssConfig.do").param("f", "*.0001").param("ssId", "CF_SS").session(session))
				.andExpect(content().string(containsString("您没有权限访问该功能!")));
		mvc.perform(get("/ssConfig.do").param("f", "*.0001").param("ssId", "BSYS").session(session))
				.andExpect(content().string(not(containsString("您没有权限访问该功能!"))))
				.andExpect(content().string(containsString("ssId=BSYS")));
	}

	@Test
	public void menusOfMenuOfSsIdAreMergedWhateverWasCheckedBefore() throws Exception {
		MockHttpSession session = login("user1", "user1");
		// Without menuOfSsId, user1 is refused CF_SS.0001. Naming BSYS as menuOfSsId brings in its
		// menus, and the request passes.
		mvc.perform(get("/main.do").param("f", "CF_SS.0001").session(session))
				.andExpect(content().string(containsString("您没有权限访问该功能!")));
		// BSYS 的菜单里有 f=*.0001
		mvc.perform(get("/main.do").param("f", "CF_SS.0001").param("menuOfSsId", "BSYS").session(session))
				.andExpect(content().string(not(containsString("您没有权限访问该功能!"))));
	}
}
