/*
 * Exercises the data-history endpoints through MockMvc against the database. Setup inserts a
 * template with two columns, three history rows, a role that gives user1 the template, and a
 * two-level branch below 000000 with a user WF_U1 placed in its upper branch. Teardown deletes
 * exactly those rows by their WF_ keys, so the shared seed data is left as it was. Every request
 * carries the f function code, and some also carry ssId, so both the menu check and the data
 * filters are exercised. The second test sends the same page request with a different ssId and
 * gets a refusal.
 */
package jes.ioc.web.c.subsystems;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;

import jes.JesWebTest;
import jes.pub.runtime.Login;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

public class JesDataHistoryControllerTest extends JesWebTest {

	@Before
	public void insertHistory() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("insert into dis_template_info values('WF_TPL','WF模板')");
		// The two columns differ only in the fourth value, Y for COL_A and N for COL_B, and
		// getTemplatePk below returns COL_A but not COL_B.
		jdbc.update("insert into dis_template_column values('WF_TPL','COL_A','列A','Y'),('WF_TPL','COL_B','列B','N')");
		// Three rows K1, K2 and K3, entered by user1, admin and user1, with dates rising in that
		// order. The paging, date and user assertions all depend on this spread.
		jdbc.update("insert into jes_data_history values('WF_SS','WF_TPL','K1','COL_A','000000','2024-01-31','user1','t1','1','2'),"
				+ "('WF_SS','WF_TPL','K2','COL_B','000000','2024-02-29','admin','t2','3','4'),('WF_SS','WF_TPL','K3','COL_A','000000','2024-03-31','user1','t3','5','6')");
		jdbc.update("insert into jes_role_member values('WF_SS','WF_ROLE','user1','P')");
		jdbc.update("insert into jes_role_resource values('TEMPLATE_TPL','WF_ROLE','WF_TPL','WF模板','WF_SS')");
		jdbc.update("insert into jes_inst(INST_ID,INST_NAME,PARENT_INST_ID) values('WF_B1','WF分行','000000'),('WF_B2','WF支行','WF_B1')");
		// Copies user1's password and department, so WF_U1 logs in with user1's password but
		// belongs to WF_B1, where its institution tree is then rooted.
		jdbc.update("insert into jes_user(USER_ID,PASSWORD,INST_ID,DEPART_ID) select 'WF_U1',PASSWORD,'WF_B1',DEPART_ID from jes_user where USER_ID='user1'");
		Login.clearBCache();
	}

	@After
	public void deleteHistory() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		// Each delete matches only the WF_ keys inserted above. Login.clearBCache then runs again,
		// as it did after the inserts.
		jdbc.update("delete from jes_data_history where SS_ID='WF_SS'");
		jdbc.update("delete from dis_template_column where TEMPLATE_ID='WF_TPL'");
		jdbc.update("delete from dis_template_info where TEMPLATE_ID='WF_TPL'");
		jdbc.update("delete from jes_role_member where SS_ID='WF_SS'");
		jdbc.update("delete from jes_role_resource where SS_ID='WF_SS'");
		jdbc.update("delete from jes_user where USER_ID='WF_U1'");
		jdbc.update("delete from jes_inst where INST_ID in ('WF_B1','WF_B2')");
		Login.clearBCache();
	}

	@Test
	public void historyPageListsFilteredPagesTemplatesInstitutionsAndKeys() throws Exception {
		MockHttpSession user1 = login("user1", "user1");
		mvc.perform(get("/dataHistory.do").session(user1).param("f", "*.DH0101").param("ssId", "BSYS"))
				.andExpect(content().string(containsString("getDataHistory.ajax")));
		// With limit 2, count still reports all 3 matching rows, while the page holds K2 but not
		// K3. The first page is therefore K1 and K2.
		mvc.perform(get("/getDataHistory.ajax").session(user1).param("f", "*.DH0101").param("start", "0").param("limit", "2").param("f.h.SS_ID:eq", "WF_SS"))
				.andExpect(content().string(containsString("\"count\":3"))).andExpect(content().string(containsString("\"objectKey\":\"K2\"")))
				.andExpect(content().string(not(containsString("K3"))));
		// startDate drops K1, which is dated before it, and user drops admin's K2, leaving only
		// K3, so count is 1. userName carries a display name rather than the id user1.
		mvc.perform(get("/getDataHistory.ajax").session(user1).param("f", "*.DH0101").param("start", "0").param("limit", "20").param("f.h.SS_ID:eq", "WF_SS")
				.param("startDate", "2024-02-01").param("user", "user1"))
				.andExpect(content().string(containsString("\"count\":1"))).andExpect(content().string(containsString("\"userName\":\"普通用户\"")));
		// Templates are limited to those granted to the caller's role in WF_SS. user1 gets WF_TPL,
		// and admin, who has no jes_role_member row here, gets an empty array.
		mvc.perform(get("/getDataHistoryTemplates.ajax").session(user1).param("f", "*.DH0101").param("ssId", "WF_SS"))
				.andExpect(content().string("[{\"TEMPLATE_NAME\":\"WF模板\",\"TEMPLATE_ID\":\"WF_TPL\"}]"));
		mvc.perform(get("/getDataHistoryTemplates.ajax").session(login("admin", "admin")).param("f", "*.DH0101").param("ssId", "WF_SS"))
				.andExpect(content().string("[]"));
		// DIS_BANK_ID is returned as well, although it has no row in dis_template_column.
		mvc.perform(get("/getTemplatePk.ajax").session(user1).param("f", "*.DH0101").param("templateId", "WF_TPL"))
				.andExpect(content().string(containsString("\"COLUMN_ID\":\"COL_A\""))).andExpect(content().string(not(containsString("COL_B"))))
				.andExpect(content().string(containsString("\"COLUMN_ID\":\"DIS_BANK_ID\"")));
		// Because WF_U1 sits in WF_B1, its tree starts at WF_B1, with WF_B2 as a child, rather
		// than at 000000.
		mvc.perform(get("/getInstAuthTree.ajax").session(login("WF_U1", "user1")).param("f", "*.DH0101").param("ssId", "BSYS"))
				.andExpect(content().string(containsString("[{\"id\":\"WF_B1\",\"text\":\"[WF_B1]WF分行\",\"leaf\":false,\"iconCls\":\"star-full-icon\",\"children\":[{\"id\":\"WF_B2\"")));
	}

	@Test
	public void historyPageIsRefusedWithoutTheMenuOfTheSubsystem() throws Exception {
		// The user and function code are the same as in the passing request above, and only ssId
		// changes from BSYS to WF_SS. That is enough for the page to answer with the no-permission
		// text.
		mvc.perform(get("/dataHistory.do").session(login("user1", "user1")).param("f", "*.DH0101").param("ssId", "WF_SS"))
				.andExpect(content().string(containsString("没有权限")));
	}
}
