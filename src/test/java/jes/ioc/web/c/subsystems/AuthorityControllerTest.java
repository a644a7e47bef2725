/*
 * Inserts roles WF_R1 and WF_R2 in subsystem WF_SS, a grant of resource WF_RES to WF_R1, and a
 * user WF_U0 built from user1's jes_user columns, then deletes all of them after each test. The
 * tests open the role page and call saveCheckedRole for that resource, counting jes_role_resource
 * rows to see grants added and removed.
 */
package jes.ioc.web.c.subsystems;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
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

public class AuthorityControllerTest extends JesWebTest {

	@Before
	public void insertRoles() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("insert into jes_auth_role(SS_ID,ROLE_ID,ROLE_NAME) values('WF_SS','WF_R1','角色一'),('WF_SS','WF_R2','角色二')");
		jdbc.update("insert into jes_role_resource values('WF_RES','WF_R1','WF_IMP','资源','WF_SS')");
		// Copying the PASSWORD column lets WF_U0 log in with user1's password; only the jes_user
		// row is created for it.
		jdbc.update("insert into jes_user(USER_ID,PASSWORD,INST_ID,DEPART_ID) select 'WF_U0',PASSWORD,INST_ID,DEPART_ID from jes_user where USER_ID='user1'");
	}

	@After
	public void deleteRoles() {
		JdbcTemplate jdbc = JdbcSupportDAO.getJdbcTemplate();
		jdbc.update("delete from jes_role_resource where SS_ID='WF_SS'");
		jdbc.update("delete from jes_auth_role where SS_ID='WF_SS'");
		jdbc.update("delete from jes_user where USER_ID='WF_U0'");
	}

	/**
	 * Every request gets the same menu function code and resource identifiers, so the controller
	 * always works on WF_RES in WF_SS.
	 */
	private static MockHttpServletRequestBuilder resource(MockHttpServletRequestBuilder request) {
		return request.param("f", "BSYS.0302").param("resId", "WF_RES").param("resImpId", "WF_IMP").param("resImpName", "资源").param("ssId", "WF_SS");
	}

	private int grants(String roleId) {
		return JdbcSupportDAO.getJdbcTemplate().queryForObject("select count(*) from jes_role_resource where SS_ID='WF_SS' and ROLE_ID=?", Integer.class, roleId);
	}

	@Test
	public void rolePageShowsGrantsAndFlagYGrantsOtherFlagsRevoke() throws Exception {
		MockHttpSession user1 = login("user1", "user1");
		// The role granted in setup is rendered checked, while the ungranted one has an onclick
		// handler right after its value.
		mvc.perform(resource(get("/getCheckedRolePage.do")).session(user1))
				.andExpect(content().string(containsString("value=\"WF_R1\" checked")))
				.andExpect(content().string(containsString("value=\"WF_R2\" onclick")));
		mvc.perform(resource(post("/saveCheckedRole.ajax")).session(user1).param("roleId", "WF_R2").param("flag", "Y")).andExpect(content().string("操作成功！"));
		assertEquals(1, grants("WF_R2"));
		// Granting WF_R2 a second time gives a reply that starts with 操作失败 instead of the success
		// text.
		mvc.perform(resource(post("/saveCheckedRole.ajax")).session(user1).param("roleId", "WF_R2").param("flag", "Y"))
				.andExpect(content().string(startsWith("操作失败: ")));
		// Flag N removes the grant that setup gave WF_R1.
		mvc.perform(resource(post("/saveCheckedRole.ajax")).session(user1).param("roleId", "WF_R1").param("flag", "N")).andExpect(content().string("操作成功！"));
		assertEquals(0, grants("WF_R1"));
	}

	@Test
	public void rolePageIsRefusedWithoutTheMenu() throws Exception {
		// WF_U0 logs in with user1's password but gets the no-permission text for BSYS.0302.
		mvc.perform(resource(get("/getCheckedRolePage.do")).session(login("WF_U0", "user1"))).andExpect(content().string(containsString("没有权限")));
	}
}
