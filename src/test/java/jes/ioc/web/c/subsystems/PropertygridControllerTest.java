/*
 * Drives the property-grid endpoints, add, query, update and delete, as admin against both
 * configuration tables. After each change it also reads the value through PropertygridService to
 * show its cache follows the change. Every test row uses an ITEM_ID beginning CF_, and teardown
 * clears them from both tables, so an assertion failing midway through the loop leaves nothing
 * behind.
 */
package jes.ioc.web.c.subsystems;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.PropertygridService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

public class PropertygridControllerTest extends JesWebTest {

	/**
	 * Exact body that add, update and delete return on success.
	 */
	private static final String SUCCESS = "{\"success\":true,\"msg\":null}";

	@Autowired
	private PropertygridService propertygridService;

	private JdbcTemplate jdbc;

	@Before
	public void setUpJdbc() {
		jdbc = JdbcSupportDAO.getJdbcTemplate();
	}

	@After
	public void removeRows() {
		// The backslash escapes the underscore, which LIKE otherwise treats as any single
		// character, so only IDs that literally start with CF_ are deleted.
		jdbc.update("delete from jes_config where ITEM_ID like 'CF\\_%'");
		jdbc.update("delete from jes_ss_config where ITEM_ID like 'CF\\_%'");
	}

	@Test
	public void addQueryUpdateDeleteOnBothConfigTables() throws Exception {
		MockHttpSession session = login("admin", "admin");
		// One table name is written in lower case and the other in upper case, and the loop
		// expects both to be accepted.
		for (String table : new String[] { "jes_config", "JES_SS_CONFIG" }) {
			mvc.perform(post("/addProperty.ajax").param("f", "*.0606").param("tableName", table).param("propertyId", "CF_P")
					.param("propertyName", "CF属性").param("propertyType", "textbox").param("groupVal", "9.CFgrp").session(session))
					.andExpect(content().string(SUCCESS));
			// CF属 is only the start of the stored name, so the query matches on part of the name,
			// and a query on the group other below finds nothing.
			mvc.perform(post("/queryPropertys.ajax").param("f", "*.0606").param("tableName", table).param("groupVal", "9.CFgrp")
					.param("propertyName", "CF属").session(session))
					.andExpect(content().string(containsString("\"ITEM_ID\":\"CF_P\",\"ITEM_NAME\":\"CF属性\"")));
			mvc.perform(post("/queryPropertys.ajax").param("f", "*.0606").param("tableName", table).param("groupVal", "other")
					.session(session))
					.andExpect(content().string(not(containsString("CF_P"))));

			// 缓存的值在修改后重新读取
			assertEquals("d", propertygridService.getValueStrCache(table, "CF_P", "d"));
			mvc.perform(post("/updateProperty.ajax").param("f", "*.0606").param("tableName", table).param("propertyId", "CF_P")
					.param("propertyGroup", "9.CFgrp").param("propertyValue", "v1").session(session))
					.andExpect(content().string(SUCCESS));
			// v1 is read straight after the update, so the cached default d did not survive the
			// change.
			assertEquals("v1", propertygridService.getValueStrCache(table, "CF_P", "d"));

			mvc.perform(post("/deleteProperty.ajax").param("f", "*.0606").param("tableName", table).param("propertyId", "CF_P")
					.param("propertyGroup", "9.CFgrp").session(session))
					.andExpect(content().string(SUCCESS));
			// The count uses the loop's own table name, so each pass checks the table it just
			// wrote to.
			assertEquals(0, (int) jdbc.queryForObject("select count(*) from " + table + " where ITEM_ID='CF_P'", Integer.class));
			// After the delete the default d comes back, so the cached v1 was dropped along with
			// the row.
			assertEquals("d", propertygridService.getValueStrCache(table, "CF_P", "d"));
		}
	}

	@Test
	public void existingKeyInTheSameGroupIsRefused() throws Exception {
		MockHttpSession session = login("admin", "admin");
		// The row is inserted directly so that the add below collides on the same ID and group.
		jdbc.update("insert into jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_GROUP) values ('CF_P', 'CF属性', 'v0', '9.CFgrp')");
		mvc.perform(post("/addProperty.ajax").param("f", "*.0606").param("tableName", "jes_config").param("propertyId", "CF_P")
				.param("propertyName", "其它").param("propertyType", "textbox").param("groupVal", "9.CFgrp").session(session))
				.andExpect(content().string("{\"success\":false,\"msg\":\"该属性编码已经存在\"}"));
		// The refused add leaves the original name unchanged.
		assertEquals("CF属性", jdbc.queryForObject("select ITEM_NAME from jes_config where ITEM_ID='CF_P'", String.class));
	}
}
