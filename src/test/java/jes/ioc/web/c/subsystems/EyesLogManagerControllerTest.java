/*
 * Exercises the eyes-log endpoints and EyesLogService through MockMvc against the test database.
 * Before each test it stages rows in the *_eyes tables and eight jes_eyes_log entries by user1 in
 * subsystem WF_SS, next to the live rows they will change. After each test it deletes every row
 * keyed by WF_SS or by a user id starting with WF. Tests list the pending entries, stage a change
 * as user1, or post the admin's pending list to the pass and notPass endpoints, then check the
 * live tables.
 */
package jes.ioc.web.c.subsystems;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;

import jes.JesWebTest;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.EyesLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.LoginService;
import jes.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

public class EyesLogManagerControllerTest extends JesWebTest {
	@Autowired
	private EyesLogService eyesLogService;
	private JdbcTemplate jdbc;

	@Before
	public void stageChanges() {
		// The same template is used for fixtures and for the assertions on the database.
		jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Live users in their state before approval, all with password OLD.
		jdbc.update("insert into jes_user(USER_ID,INST_ID,PASSWORD) values('WF_U2','000000','OLD'),('WF_U3','000000','OLD'),('WF_U4','000000','OLD')");
		// WF_U3 and WF_M2 are already members of WF_ROLE; the pass test expects both to be gone
		// afterwards.
		jdbc.update("insert into jes_role_member values('WF_SS','WF_ROLE','WF_U3','P'),('WF_SS','WF_ROLE','WF_M2','P')");
		jdbc.update("insert into jes_role_resource values('WF_RES','WF_ROLE','WF_IMP2','资源2','WF_SS')");
		// Staged user rows with EYES_STAT '1'. WF_U2 carries the new INST_ID WF_B9 and WF_U4 the
		// password RESET that passing is expected to apply.
		jdbc.update("insert into jes_user_eyes(USER_ID,USER_CNAME,INST_ID,PASSWORD,EYES_STAT) values('WF_NEW1','新用户','000000','NEW','1'),"
				+ "('WF_U2',null,'WF_B9','OLD','1'),('WF_U3',null,'000000','OLD','1'),('WF_U4',null,'000000','RESET','1')");
		jdbc.update("insert into jes_role_member_eyes values('WF_SS','WF_ROLE','WF_M1','P','1'),('WF_SS','WF_ROLE','WF_M2','P','1')");
		jdbc.update("insert into jes_role_resource_eyes values('WF_RES','WF_ROLE','WF_IMP1','资源1','WF_SS','1'),('WF_RES','WF_ROLE','WF_IMP2','资源2','WF_SS','1')");
		// %d is filled with 1 or 2 to make the two member and two resource keys.
		String member = "{\"SS_ID\":\"WF_SS\",\"ROLE_ID\":\"WF_ROLE\",\"ROLE_MEMBER\":\"WF_M%d\"}";
		String resource = "{\"SS_ID\":\"WF_SS\",\"ROLE_ID\":\"WF_ROLE\",\"RES_ID\":\"WF_RES\",\"RES_IMP_ID\":\"WF_IMP%d\"}";
		// Each pair is an operation type and its key JSON; eight entries give the total of 8 that
		// admin sees.
		Object[][] logs = { { "1", "{\"USER_ID\":\"WF_NEW1\"}" }, { "2", "{\"USER_ID\":\"WF_U2\"}" }, { "4", String.format(member, 1) },
				{ "5", String.format(member, 2) }, { "6", String.format(resource, 1) }, { "7", String.format(resource, 2) },
				{ "8", "{\"USER_ID\":\"WF_U3\"}" }, { "9", "{\"USER_ID\":\"WF_U4\"}" } };
		for (Object[] log : logs) {
			// The type is bound twice: as OPER_TYPE and as the last digit of the time, so entries
			// get distinct times from 10:00:01 to 10:00:09.
			jdbc.update("insert into jes_eyes_log values('WF_SS',?,'user1',concat('2024-01-01 10:00:0',?),?,'{\"USER_CNAME\":\"新用户\"}','新增${USER_CNAME}','1')",
					log[0], log[0], log[1]);
		}
	}

	@After
	public void deleteChanges() {
		// These tables are keyed by SS_ID; the two user tables below are cleaned by the WF id
		// prefix instead.
		for (String table : new String[] { "jes_eyes_log", "jes_role_member_eyes", "jes_role_resource_eyes", "jes_role_member", "jes_role_resource" }) {
			jdbc.update("delete from " + table + " where SS_ID='WF_SS'");
		}
		jdbc.update("delete from jes_user_eyes where USER_ID like 'WF%'");
		jdbc.update("delete from jes_user where USER_ID like 'WF%'");
	}

	private MockHttpServletRequestBuilder query() {
		// Page 0 to 20, filtered to WF_SS with a key in the f.<column>:<op> form.
		return get("/queryEyesLogs.ajax").param("f", "*.4444").param("start", "0").param("limit", "20").param("f.SS_ID:eq", "WF_SS");
	}

	private String pendingOfUser1(MockHttpSession admin) throws Exception {
		String body = mvc.perform(query().session(admin)).andReturn().getResponse().getContentAsString();
		// Returns only the "eyes" array, as JSON text, so it can be posted back as the request
		// body.
		return new ObjectMapper().readTree(body).get("eyes").toString();
	}

	private int count(String sql) {
		return jdbc.queryForObject(sql, Integer.class);
	}

	@Test
	public void pageAndQueryShowOnlyOtherUsersPendingChanges() throws Exception {
		MockHttpSession user1 = login("user1", "user1");
		mvc.perform(get("/EyesLogView.do").session(user1).param("f", "*.4444").param("ssId", "BSYS"))
				.andExpect(content().string(containsString("var ssId = \"BSYS\", isProcessChange = \"Y\", operType = \"\", authFlag = \"N\";")));
		// user1 made all eight entries and gets an empty list, since pending changes are shown to
		// other users.
		mvc.perform(query().session(user1)).andExpect(content().string("{\"total\":0,\"eyes\":[]}"));
		// admin sees all 8, with the content template filled from the stored JSON.
		mvc.perform(query().session(login("admin", "admin"))).andExpect(content().string(containsString("\"total\":8")))
				.andExpect(content().string(containsString("\"operContent\":\"新增新用户\",\"operStat\":\"1\",\"operTypeName\":\"新增用户\"")));
		mvc.perform(get("/getDetailWindow.do").session(user1).param("f", "*.4444").param("ssId", "BSYS").param("jsPath", "vm/pub/eyeslog.js"))
				.andExpect(content().string(containsString("fetch(\"queryEyesLogs.ajax?\" + p)")));
		mvc.perform(get("/EyesLogView.do").session(user1).param("f", "*.4444").param("ssId", "WF_SS")).andExpect(content().string(containsString("没有权限")));
	}

	@Test
	public void makerStagesAChangeAsPendingWithItsHandlerName() throws Exception {
		// The login is put on the current thread so the service records user1 as the maker; the
		// finally block clears it so later tests do not inherit it.
		LoginManager.setLogin((Login) login("user1", "user1").getAttribute(LoginService.SESSION_LOGIN_LOGIN));
		try {
			eyesLogService.eyesLogAdd("2", MapUtil.mapAnyString("USER_ID", "WF_U2"), "修改${USER_ID}", "WF_SS");
		} finally {
			LoginManager.setLogin(null);
		}
		// The staged row's EYES_STAT is replaced by a pending text that names the handler.
		assertEquals("待审核【修改用户机构】", jdbc.queryForObject("select EYES_STAT from jes_user_eyes where USER_ID='WF_U2'", String.class));
		assertEquals(1, count("select count(*) from jes_eyes_log where SS_ID='WF_SS' and OPER_TYPE='2' and OPER_CONTENT='修改${USER_ID}'"));
	}

	@Test
	public void passAppliesEveryKindOfStagedChange() throws Exception {
		MockHttpSession admin = login("admin", "admin");
		// Posting the full pending list back approves every entry at once.
		mvc.perform(post("/passEyesLogs.ajax").session(admin).param("f", "*.4444").contentType("application/json").content(pendingOfUser1(admin)))
				.andExpect(content().string("{\"success\":true,\"msg\":null}"));
		assertEquals(1, count("select count(*) from jes_user where USER_ID='WF_NEW1' and PASSWORD='NEW'"));
		assertEquals(1, count("select count(*) from jes_user where USER_ID='WF_U2' and INST_ID='WF_B9'"));
		assertEquals(1, count("select count(*) from jes_user where USER_ID='WF_U4' and PASSWORD='RESET'"));
		// The deletion removes both WF_U3 and its role membership, so the sum is 0.
		assertEquals(0, count("select count(*) from jes_user where USER_ID='WF_U3'") + count("select count(*) from jes_role_member where ROLE_MEMBER='WF_U3'"));
		// Only WF_M1 remains: it was added, while WF_M2 and WF_U3 were removed.
		assertEquals("WF_M1", jdbc.queryForObject("select group_concat(ROLE_MEMBER) from jes_role_member where SS_ID='WF_SS'", String.class));
		assertEquals("WF_IMP1", jdbc.queryForObject("select group_concat(RES_IMP_ID) from jes_role_resource where SS_ID='WF_SS'", String.class));
		// Applied entries are removed from the log.
		assertEquals(0, count("select count(*) from jes_eyes_log where SS_ID='WF_SS'"));
		assertEquals(3, count("select count(*) from jes_user_eyes where USER_ID like 'WF%' and EYES_STAT='审核通过'"));
	}

	@Test
	public void passThatFailsLeavesTheChangePending() throws Exception {
		// An existing WF_NEW1 user makes the add entry fail on pass.
		jdbc.update("insert into jes_user(USER_ID,INST_ID,PASSWORD) values('WF_NEW1','000000','OLD')");
		MockHttpSession admin = login("admin", "admin");
		mvc.perform(post("/passEyesLogs.ajax").session(admin).param("f", "*.4444").contentType("application/json").content(pendingOfUser1(admin)));
		// Only the failed add stays pending; every other entry is processed.
		assertEquals("1", jdbc.queryForObject("select EYES_STAT from jes_user_eyes where USER_ID='WF_NEW1'", String.class));
		assertEquals("1", jdbc.queryForObject("select group_concat(OPER_TYPE) from jes_eyes_log where SS_ID='WF_SS'", String.class));
	}

	@Test
	public void notPassMarksEveryStagedRowRejectedAndChangesNothing() throws Exception {
		MockHttpSession admin = login("admin", "admin");
		mvc.perform(post("/notPassEyesLogs.ajax").session(admin).param("f", "*.4444").contentType("application/json").content(pendingOfUser1(admin)))
				.andExpect(content().string("{\"success\":true,\"msg\":null}"));
		// All 8 staged rows, 4 users, 2 members and 2 resources, end up marked rejected.
		assertEquals(8, count("select (select count(*) from jes_user_eyes where USER_ID like 'WF%' and EYES_STAT='审核不通过')"
				+ " + (select count(*) from jes_role_member_eyes where SS_ID='WF_SS' and EYES_STAT='审核不通过')"
				+ " + (select count(*) from jes_role_resource_eyes where SS_ID='WF_SS' and EYES_STAT='审核不通过')"));
		assertEquals(0, count("select count(*) from jes_user where USER_ID='WF_NEW1'"));
		assertEquals(1, count("select count(*) from jes_user where USER_ID='WF_U3' and INST_ID='000000'"));
		// The live rows are untouched: 2 members and 1 resource.
		assertEquals(3, count("select count(*) from jes_role_member where SS_ID='WF_SS'") + count("select count(*) from jes_role_resource where SS_ID='WF_SS'"));
		assertEquals(0, count("select count(*) from jes_eyes_log where SS_ID='WF_SS'"));
	}
}
