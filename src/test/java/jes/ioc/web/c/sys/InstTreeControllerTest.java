/*
 * Checks the institution tree JSON for a head-office user and for a branch user. Each is asked for
 * the tree with ssId BSYS and with ssId set to a summary type whose relations mirror the parent
 * links. Setup inserts WF_B1 under 000000, WF_B2 under WF_B1, a user WF_U1 in WF_B1, and the
 * WF_SUM relations. Teardown removes relations before types, and the user before the institutions.
 */
package jes.ioc.web.c.sys;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.startsWith;

import jes.JesWebTest;
import jes.subsystem.s.JdbcSupportDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

public class InstTreeControllerTest extends JesWebTest {
	/**
	 * Opening of the WF_B1 node: not a leaf, with WF_B2 as its first child. It is used both as a
	 * substring and as a prefix below.
	 */
	private static final String B1 = "{\"id\":\"WF_B1\",\"text\":\"[WF_B1]WF分行\",\"leaf\":false,\"iconCls\":\"star-full-icon\",\"children\":[{\"id\":\"WF_B2\"";

	@Before
	public void insertInstitutions() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("insert into jes_inst(INST_ID,INST_NAME,PARENT_INST_ID,HEADQUARTERS_FLAG) values('WF_B1','WF分行','000000','N'),('WF_B2','WF支行','WF_B1','N')");
		jdbc.update("insert into jes_user(USER_ID,PASSWORD,INST_ID,DEPART_ID) select 'WF_U1',PASSWORD,'WF_B1',DEPART_ID from jes_user where USER_ID='user1'");
		jdbc.update("insert into jes_inst_summary_types(SUMMARY_TYPE_ID,SUMMARY_TYPE_NAME) values('WF_SUM','WF汇总')");
		// These relations repeat the PARENT_INST_ID links, so the WF_SUM trees can be checked
		// against the same B1 fragment.
		jdbc.update("insert into jes_inst_summary_rela(SUMMARY_TYPE_ID,SUPERIOR_INST_ID,SUBORDINATE_INST_ID) values('WF_SUM','000000','WF_B1'),('WF_SUM','WF_B1','WF_B2')");
	}

	@After
	public void deleteInstitutions() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("delete from jes_inst_summary_rela where SUMMARY_TYPE_ID='WF_SUM'");
		jdbc.update("delete from jes_inst_summary_types where SUMMARY_TYPE_ID='WF_SUM'");
		jdbc.update("delete from jes_user where USER_ID='WF_U1'");
		jdbc.update("delete from jes_inst where INST_ID in ('WF_B1','WF_B2')");
	}

	/**
	 * ssId is either BSYS or the summary type WF_SUM, and the other options are added by each
	 * caller.
	 */
	private MockHttpServletRequestBuilder tree(MockHttpSession session, String ssId) {
		return get("/getInstTree.ajax").session(session).param("f", "*.0203.getInstTree").param("ssId", ssId);
	}

	@Test
	public void headquartersAndBranchUsersGetTheirInstitutionTrees() throws Exception {
		MockHttpSession admin = login("admin", "admin");
		// admin's tree is rooted at 000000, with the WF_B1 subtree somewhere inside it.
		mvc.perform(tree(admin, "BSYS")).andExpect(content().string(startsWith("[{\"id\":\"000000\"")))
				.andExpect(content().string(containsString(B1)));
		// multiSelected adds a checked flag, set to false, to the nodes.
		mvc.perform(tree(admin, "BSYS").param("multiSelected", "true")).andExpect(content().string(containsString("\"checked\":false")));
		// queryText returns a flat list of matches. WF_B1 comes first with children null and level
		// 0, and WF_B2 follows as a sibling rather than a child.
		mvc.perform(tree(admin, "BSYS").param("queryText", "WF")).andExpect(content().string(startsWith("[{\"id\":\"WF_B1\"")))
				.andExpect(content().string(containsString("\"children\":null,\"level\":0,\"other\":\"bank\"},{\"id\":\"WF_B2\"")));
		// Under WF_SUM the root 000000 has WF_B1 as its first child.
		mvc.perform(tree(admin, "WF_SUM")).andExpect(content().string(startsWith("[{\"id\":\"000000\",\"text\":\"[000000]总行\",\"leaf\":false,\"iconCls\":\"star-full-icon\",\"children\":[" + B1)));

		MockHttpSession branch = login("WF_U1", "user1");
		// WF_U1's tree starts at its own institution, WF_B1.
		mvc.perform(tree(branch, "BSYS")).andExpect(content().string(startsWith("[" + B1)));
		// Searching for the head-office name as a branch user gives an empty array, because 000000
		// lies outside WF_B1's subtree.
		mvc.perform(tree(branch, "BSYS").param("queryText", "总行")).andExpect(content().string("[]"));
		mvc.perform(tree(branch, "WF_SUM").param("multiSelected", "true")).andExpect(content().string(startsWith("[" + B1)))
				.andExpect(content().string(containsString("\"checked\":false")));
	}
}
