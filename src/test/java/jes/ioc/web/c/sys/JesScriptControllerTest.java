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
				+ "('I7_SS','JES_DATA_LIST','I7_LIST','select INST_ID,INST_NAME from jes_inst where INST_ID=:instId'),"
				+ "('I7_SS','JES_DATA_LIST','I7_BAD','select * from i7_no_table')");
		Login.clearBCache();
	}

	@After
	public void deleteScripts() {
		JdbcSupportDAO.getJdbcTemplate().update("delete from jes_script where SS_ID='I7_SS'");
		Login.clearBCache();
	}

	private MockHttpServletRequestBuilder list(String resId) {
		return get("/getDataListBySrciptResId.ajax").param("f", "*.0501").param("ssId", "I7_SS").param("resId", resId);
	}

	@Test
	public void runsTheStoredStatementWithNamedParameters() throws Exception {
		mvc.perform(list("I7_LIST").param("instId", "000000")).andExpect(content().string("{\"data\":[{\"INST_ID\":\"000000\",\"INST_NAME\":\"总行\"}]}"));
		mvc.perform(list("I7_NONE")).andExpect(content().string("{\"data\":[]}"));
		mvc.perform(list("I7_BAD")).andExpect(content().string(containsString("{\"errMsg\":")));
	}
}
