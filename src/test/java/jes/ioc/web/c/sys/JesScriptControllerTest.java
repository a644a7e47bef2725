/*
 * Checks that getDataListBySrciptResId.ajax runs the statement stored in jes_script for ssId WF_SS
 * and the given resId, binding request parameters to its named placeholders. Setup stores one
 * working statement and one that fails, and Login.clearBCache runs after the insert and again
 * after the delete.
 */
package jes.ioc.web.c.sys;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;

import jes.JesWebTest;
import jes.pub.runtime.Login;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class JesScriptControllerTest extends JesWebTest {

	@Before
	public void insertScripts() {
		JdbcSupportDAO.getJdbcTemplate().update("insert into jes_script(SS_ID,FOR_WHAT,RES_ID,SCRIPT_CONTENT) values"
				+ "('WF_SS','JES_DATA_LIST','WF_LIST','select INST_ID,INST_NAME from jes_inst where INST_ID=:instId'),"
				+ "('WF_SS','JES_DATA_LIST','WF_BAD','select * from wf_no_table')");
		Login.clearBCache();
	}

	@After
	public void deleteScripts() {
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_script where SS_ID='WF_SS'");
		Login.clearBCache();
	}

	private MockHttpServletRequestBuilder list(String resId) {
		return get("/getDataListBySrciptResId.ajax").param("f", "*.0501").param("ssId", "WF_SS").param("resId", resId);
	}

	@Test
	public void runsTheStoredStatementWithNamedParameters() throws Exception {
		// The instId parameter fills :instId, and the single head-office row comes back wrapped in
		// data.
		mvc.perform(list("WF_LIST").param("instId", "000000")).andExpect(content().string("{\"data\":[{\"INST_ID\":\"000000\",\"INST_NAME\":\"总行\"}]}"));
		// An unknown resId gives an empty data list rather than an error.
		mvc.perform(list("WF_NONE")).andExpect(content().string("{\"data\":[]}"));
		// A failing statement is reported as errMsg in the body.
		mvc.perform(list("WF_BAD")).andExpect(content().string(containsString("{\"errMsg\":")));
	}
}
