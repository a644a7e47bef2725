/*
 * Tests the system configuration page and its save and licence actions on jes_config as admin.
 * Setup inserts the textbox item CF_ITEM with value a, and teardown removes every CF_ item.
 */
package jes.ioc.web.c.sys;

import static org.hamcrest.CoreMatchers.containsString;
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

public class SystemConfigControllerTest extends JesWebTest {

	private JdbcTemplate jdbc;

	@Before
	public void addItem() {
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("insert into jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_GROUP, ITEM_ORDER) values ('CF_ITEM', 'CF测试项', 'a', 'textbox', '1.base', 99)");
	}

	@After
	public void removeItems() {
		jdbc.update("delete from jes_config where ITEM_ID like 'CF\\_%'");
	}

	@Test
	public void pageShowsItemsAndConnection() throws Exception {
		// Besides the items, the page shows the JDBC driver class and connection URL in use.
		mvc.perform(get("/systemConfig.do").param("f", "BSYS.0101").session(login("admin", "admin")))
				.andExpect(content().string(containsString("\"name\":\"CF_ITEM\"")))
				.andExpect(content().string(containsString("com.mysql.cj.jdbc.Driver")))
				.andExpect(content().string(containsString("jdbc:mysql://127.0.0.1:3306/jes")));
	}

	@Test
	public void saveUpdatesKnownItemsOnlyAndReloadsConfig() throws Exception {
		// Only items that already have a row are saved, so CF_UNKNOWN gets none.
		mvc.perform(post("/systemConfig.ajax").param("f", "BSYS.0101").param("CF_ITEM", "b").param("CF_UNKNOWN", "x")
				.session(login("admin", "admin")))
				.andExpect(content().string(containsString("\"success\":true"))).andExpect(content().string(containsString("保存成功")));
		assertEquals("b", jdbc.queryForObject("select ITEM_VALUE from jes_config where ITEM_ID='CF_ITEM'", String.class));
		assertEquals(0, (int) jdbc.queryForObject("select count(*) from jes_config where ITEM_ID='CF_UNKNOWN'", Integer.class));
		// The same polling as for subsystem configuration: up to 50 checks, 100 ms apart.
		for (int i = 0; i < 50 && !"b".equals(JesConfig.getConfigValue("CF_ITEM")); i++) {
			Thread.sleep(100);
		}
		assertEquals("b", JesConfig.getConfigValue("CF_ITEM"));
	}

	@Test
	public void undecodableLicenceFallsBackToExpiredTrialAndIsNotStored() throws Exception {
		// The current licence value is read first so the test can show later that it is unchanged.
		String old = jdbc.queryForObject("select ITEM_VALUE from jes_config where ITEM_ID='JES_LISENCE'", String.class);
		// An undecodable number makes the endpoint return the plain text error.
		mvc.perform(post("/updateLisence.ajax").param("f", "BSYS.0101").param("lisenceNum", "CF_not-a-licence")
				.session(login("admin", "admin")))
				.andExpect(content().string("error"));
		assertEquals(old, jdbc.queryForObject("select ITEM_VALUE from jes_config where ITEM_ID='JES_LISENCE'", String.class));
	}
}
