/*
 * Checks that a config reload fills JesConfig from both tables, where jes_ss_config rows are keyed
 * as SS_ID, a dot, then ITEM_ID. It also checks that in DEV mode, reading an absent item writes a
 * placeholder row into the matching table. The in-memory map is copied first and restored both
 * mid-test and in finally, so later tests see the original configuration. Every row the test
 * inserts starts with BG_T_ or belongs to BGSS, and is deleted at the end.
 */
package jes.pub.runtime.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import jes.JesWebTest;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 配置加载: jes_config 与 jes_ss_config(键为 SS_ID.ITEM_ID); DEV 环境下读到缺失的配置项时入库(组 lost).
 */
public class SystemConfigDAOTest extends JesWebTest {

	@Autowired
	private SystemConfigDAO systemConfigDAO;

	@Test
	public void configComesFromBothTablesAndDevRecordsMissingItems() throws Exception {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// The copy is taken before any change, so both restores go back to the configuration as it
		// was before this test.
		HashMap<String, String> before = new HashMap<String, String>(JesConfig.getInnerMap());
		try {
			jdbc.update("INSERT INTO jes_config (ITEM_ID, ITEM_VALUE) VALUES ('BG_T_CFG', 'v1')");
			jdbc.update("INSERT INTO jes_ss_config (ITEM_ID, ITEM_VALUE, SS_ID) VALUES ('BG_T_CFG', 'v2', 'BGSS')");
			// The loop lets the reload complete asynchronously and waits at most 50 × 100 ms = 5 s
			// for the new key to appear.
			systemConfigDAO.initJesConfig();
			for (int i = 0; i < 50 && !JesConfig.getInnerMap().containsKey("BG_T_CFG"); i++)
				Thread.sleep(100);
			assertEquals("v1", JesConfig.getConfigValue("BG_T_CFG"));
			assertEquals("v2", JesConfig.getConfigValue("BGSS.BG_T_CFG"));

			HashMap<String, String> dev = new HashMap<String, String>(JesConfig.getInnerMap());
			// Only the environment flag differs from the current map. Loading this copy switches
			// JesConfig to DEV behaviour for the two missing-item reads below.
			dev.put("JES_ENV_TYPE", "DEV");
			JesConfig.init(dev);
			// A plain missing read gives null, and the overload with a default returns the default
			// "d"; both reads should leave a row behind.
			assertNull(JesConfig.getConfigValue("BG_T_LOST"));
			assertEquals("d", JesConfig.getConfigValue("BGSS.BG_T_LOST", "d"));
			// The snapshot is put back right after the two DEV reads; the checks that follow query
			// the tables directly.
			JesConfig.init(before);
			Map<String, Object> lost = jdbc.queryForMap("SELECT * FROM jes_config WHERE ITEM_ID='BG_T_LOST'");
			// The global placeholder goes into group 9.lost with an empty value. Its description
			// names the calling class, here this test.
			assertEquals("9.lost", lost.get("ITEM_GROUP"));
			assertEquals("", lost.get("ITEM_VALUE"));
			assertTrue((String) lost.get("ITEM_DESC"), ((String) lost.get("ITEM_DESC")).contains("SystemConfigDAOTest"));
			// The subsystem-qualified read is recorded in jes_ss_config under group lost, not
			// 9.lost.
			assertEquals("lost", jdbc.queryForObject("SELECT ITEM_GROUP FROM jes_ss_config WHERE SS_ID='BGSS' AND ITEM_ID='BG_T_LOST'", String.class));
		} finally {
			JesConfig.init(before);
			// The backslashes escape the LIKE wildcard underscore, so only ids that literally
			// start with BG_T_ are removed.
			jdbc.update("DELETE FROM jes_config WHERE ITEM_ID LIKE 'BG\\_T\\_%'");
			jdbc.update("DELETE FROM jes_ss_config WHERE SS_ID='BGSS'");
		}
	}
}
