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
		jdbc.update("insert into jes_online_log(THREAD_ID,LOG_TIME,LOG_INFO) values('I7_T1','001','第一行'),('I7_T1','002','第二行'),('I7_T1','003','第三行')");
		jdbc.update("insert into vine_depend_type(DEPEND_TYPE,DEPEND_SQL) values"
				+ "('I7_DT','select 1 from jes_inst where INST_ID=''${FLAG_ID}'' and ''${DATA_DATE.SQ_M}''=''2023-12-31'''),('I7_BAD','select * from i7_no_table')");
		jdbc.update("insert into vine_depend_info(SS_ID,BUS_ID,DEPEND_TYPE,FLAG_ID,FOR_WHAT) values"
				+ "('I7_SS','I7_BUS','I7_DT','000000','I7_FW'),('I7_SS','I7_BUS','I7_DT','I7_NONE','I7_FW'),('I7_SS','I7_BUS','I7_BAD','X','I7_FW')");
	}

	@After
	public void deleteLogsAndRules() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("delete from jes_online_log where THREAD_ID='I7_T1'");
		jdbc.update("delete from vine_depend_info where SS_ID='I7_SS'");
		jdbc.update("delete from vine_depend_type where DEPEND_TYPE in ('I7_DT','I7_BAD')");
	}

	private MockHttpServletRequestBuilder log(String winType) {
		return get("/onlineLog.ajax").param("winType", winType).param("logTime", "001").param("threadId", "I7_T1");
	}

	@Test
	public void handShowsTheWholeLogAndOtherWindowsOnlyLaterLines() throws Exception {
		mvc.perform(log("hand")).andExpect(content().string(containsString("第一行"))).andExpect(content().string(containsString("第三行")));
		mvc.perform(log("time")).andExpect(content().string(not(containsString("第一行")))).andExpect(content().string(containsString("第二行")));
	}

	@Test
	public void eachDependencyRuleIsCheckedByItsStatement() throws Exception {
		mvc.perform(get("/checkDependLog.ajax").param("ssId", "I7_SS").param("busId", "I7_BUS").param("forWhat", "I7_FW").param("dataDate", "2024-01-15"))
				.andExpect(content().string(containsString("{\"type\":\"I7_DT\",\"flagId\":\"000000\",\"success\":true,"
						+ "\"sql\":\"select 1 from jes_inst where INST_ID='000000' and '2023-12-31'='2023-12-31'\"}")))
				.andExpect(content().string(containsString("{\"type\":\"I7_DT\",\"flagId\":\"I7_NONE\",\"success\":false,")))
				.andExpect(content().string(containsString("{\"type\":\"I7_BAD\",\"flagId\":\"X\",\"success\":false,")));
	}
}
