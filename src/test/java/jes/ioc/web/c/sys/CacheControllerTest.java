/*
 * Checks the cache management page and its two refresh paths, one from the page and one called
 * remotely by other nodes. Setup leaves jes_config with a CF_C row whose value v is not yet
 * visible through the cache. Each refresh test then expects v to be returned. Teardown deletes the
 * CF_ items and the fake cluster node rows.
 */
package jes.ioc.web.c.sys;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.PropertygridService;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

public class CacheControllerTest extends JesWebTest {

	@Autowired
	private PropertygridService propertygridService;

	private JdbcTemplate jdbc;

	/** 缓存中的属性值, 然后改库中的值: 缓存刷新后才读到新值 */
	@Before
	public void cacheThenChangeAProperty() {
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Clearing first sends the first read to the database, whatever earlier tests left cached.
		CacheUtil.clearCache();
		assertEquals("d", propertygridService.getValueStrCache("jes_config", "CF_C", "d"));
		jdbc.update("insert into jes_config (ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_GROUP) values ('CF_C', 'CF缓存项', 'v', '9.cf')");
		assertEquals("d", propertygridService.getValueStrCache("jes_config", "CF_C", "d"));
	}

	@After
	public void removeRows() {
		jdbc.update("delete from jes_config where ITEM_ID like 'CF\\_%'");
		jdbc.update("delete from jes_cluster_reg where HOST='CF_HOST'");
	}

	@Test
	public void pageListsTheRegisteredCaches() throws Exception {
		// The page lists each registered cache by key and label, and keeps ssId in its links.
		mvc.perform(get("/refreshCache.do").param("f", "*.C0101").param("ssId", "BSYS").session(login("admin", "admin")))
				.andExpect(content().string(containsString("value=\"property_list\"")))
				.andExpect(content().string(containsString("属性项（list）缓存")))
				.andExpect(content().string(containsString("ssId=BSYS")));
	}

	@Test
	public void refreshClearsHereAndListsTheRunningNodesThatFail() throws Exception {
		// The heartbeat time is set to now so that both nodes look current, and only STATUS
		// differs between them.
		String now = DateUtil.getNow("yyyy-MM-dd HH:mm:ss");
		String node = "insert into jes_cluster_reg (HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, HAERT_TIME, INNER_IP) values ('CF_HOST', ?, ?, '1', '/jes', 'FOREGROUND', ?, ?, '127.0.0.1')";
		// Both node rows share the host CF_HOST and differ in store path, name and status.
		jdbc.update(node, "/cf/down", "CF_DOWN", "RUNNING", now);
		jdbc.update(node, "/cf/outage", "CF_OUTAGE", "OUTAGE", now);
		// The body is a JSON array of cache keys. The RUNNING node is named in the reply with its
		// inner IP, and the OUTAGE node is not named at all.
		mvc.perform(post("/refreshCache.ajax").param("f", "*.C0101").param("ssId", "BSYS").contentType(MediaType.APPLICATION_JSON)
				.content("[\"property_list\",\"property_map\"]").session(login("admin", "admin")))
				.andExpect(content().string(allOf(containsString("CF_DOWN[127.0.0.1]"), not(containsString("CF_OUTAGE")))));
		// The local caches are cleared even though a node is reported, so v is now read.
		assertEquals("v", propertygridService.getValueStrCache("jes_config", "CF_C", "d"));
	}

	@Test
	public void remoteRefreshClearsTheNamedCaches() throws Exception {
		// The cache keys arrive as a comma-separated data parameter, with no session and no f
		// code.
		mvc.perform(get("/refreshCache.html").param("ssId", "BSYS").param("data", "property_list,property_map"))
				.andExpect(content().string("刷新成功"));
		assertEquals("v", propertygridService.getValueStrCache("jes_config", "CF_C", "d"));
	}
}
