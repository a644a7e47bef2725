/*
 * Tests two endpoints that are called without a session. onlineLog.ajax returns the log lines of
 * one thread. checkDependLog.ajax runs each dependency rule for a subsystem, business and purpose,
 * and reports per rule whether its statement found a row. Setup inserts three log lines, two rule
 * types and three rules, and teardown deletes them by their WF_ keys.
 */
package jes.ioc.web.c.subsystems;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class OnlineLogControllerTest extends JesWebTest {

	@Before
	public void insertLogsAndRules() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// LOG_TIME orders the lines of thread WF_T1, and the requests below start from 001.
		jdbc.update("insert into jes_online_log(THREAD_ID,LOG_TIME,LOG_INFO) values('WF_T1','001','第一行'),('WF_T1','002','第二行'),('WF_T1','003','第三行')");
		// The doubled quotes are SQL escapes. WF_DT holds ${FLAG_ID} and ${DATA_DATE.SQ_M}
		// placeholders, which the expected sql in the test shows filled in. WF_BAD queries a table
		// that does not exist.
		jdbc.update("insert into vine_depend_type(DEPEND_TYPE,DEPEND_SQL) values"
				+ "('WF_DT','select 1 from jes_inst where INST_ID=''${FLAG_ID}'' and ''${DATA_DATE.SQ_M}''=''2023-12-31'''),('WF_BAD','select * from wf_no_table')");
		// Three rules: WF_DT with flag 000000, an existing institution; WF_DT with WF_NONE, which
		// matches no row; and WF_BAD with flag X.
		jdbc.update("insert into vine_depend_info(SS_ID,BUS_ID,DEPEND_TYPE,FLAG_ID,FOR_WHAT) values"
				+ "('WF_SS','WF_BUS','WF_DT','000000','WF_FW'),('WF_SS','WF_BUS','WF_DT','WF_NONE','WF_FW'),('WF_SS','WF_BUS','WF_BAD','X','WF_FW')");
	}

	@After
	public void deleteLogsAndRules() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("delete from jes_online_log where THREAD_ID='WF_T1'");
		jdbc.update("delete from vine_depend_info where SS_ID='WF_SS'");
		jdbc.update("delete from vine_depend_type where DEPEND_TYPE in ('WF_DT','WF_BAD')");
	}

	/**
	 * Builds the log request from time 001 for thread WF_T1, so that only winType varies between
	 * calls.
	 */
	private MockHttpServletRequestBuilder log(String winType) {
		return get("/onlineLog.ajax").param("winType", winType).param("logTime", "001").param("threadId", "WF_T1");
	}

	@Test
	public void handShowsTheWholeLogAndOtherWindowsOnlyLaterLines() throws Exception {
		// hand returns every line, including the one at 001. time returns only the lines after
		// 001, so the first line is missing and the second is present.
		mvc.perform(log("hand")).andExpect(content().string(containsString("第一行"))).andExpect(content().string(containsString("第三行")));
		mvc.perform(log("time")).andExpect(content().string(not(containsString("第一行")))).andExpect(content().string(containsString("第二行")));
	}

	@Test
	public void eachDependencyRuleIsCheckedByItsStatement() throws Exception {
		// 000000 finds a row, so success is true and the filled-in statement is echoed. WF_NONE
		// finds none, so success is false. WF_BAD fails on the missing table and is reported as
		// false, and all three rules still appear in one reply.
		mvc.perform(get("/checkDependLog.ajax").param("ssId", "WF_SS").param("busId", "WF_BUS").param("forWhat", "WF_FW").param("dataDate", "2024-01-15"))
				.andExpect(content().string(containsString("{\"type\":\"WF_DT\",\"flagId\":\"000000\",\"success\":true,"
						+ "\"sql\":\"select 1 from jes_inst where INST_ID='000000' and '2023-12-31'='2023-12-31'\"}")))
				.andExpect(content().string(containsString("{\"type\":\"WF_DT\",\"flagId\":\"WF_NONE\",\"success\":false,")))
				.andExpect(content().string(containsString("{\"type\":\"WF_BAD\",\"flagId\":\"X\",\"success\":false,")));
	}
}
