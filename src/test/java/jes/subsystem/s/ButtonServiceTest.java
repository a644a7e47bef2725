package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import jes.exception.PermissionDeniedException;
import jes.pub.model.ButtonModel;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 按钮配置(jes_button_config)的过滤和 AuthorityService 的权限检查.
 */
public class ButtonServiceTest extends I11ServiceTestBase {

	@Autowired
	private ButtonService buttonService;
	@Autowired
	private AuthorityService authorityService;

	private String shown(String... ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids)
			sb.append(buttonService.getButtonByKey("I11_S1", id).isFilterResult() ? "Y" : "N");
		return sb.toString();
	}

	@Test
	public void buttonsFilteredForRoleMemberAndSubsystemAdmin() throws Exception {
		as("I11_U1", "user1", "zh_CN");
		ButtonModel all = buttonService.getButtonByKey("I11_S1", "I11_B_ALL");
		assertEquals("I11全部", all.getButtonText());
		assertEquals("{text:'I11全部',hidden:false,handler:function(){alert(1)}}", all.getExtJsSimpleScript().trim());
		// ALL, 开发环境专用, 子系统管理员不可见, 角色 I11_R1, 授权 I11_F1
		assertEquals("YNYYY", shown("I11_B_ALL", "I11_B_ENV", "I11_B_ADM", "I11_B_ROLE", "I11_B_AUTH"));
		as("I11_U2", "user1", "zh_CN");
		assertEquals("YNNNN", shown("I11_B_ALL", "I11_B_ENV", "I11_B_ADM", "I11_B_ROLE", "I11_B_AUTH"));
		assertEquals("{text:'I11授权',hidden:true,handler:function(){}}", buttonService.getButtonByKey("I11_S1", "I11_B_AUTH").getScript().trim());
		assertEquals(ButtonModel.PageDealType.allwaysHidden, buttonService.getButtonByKey("I11_S1", "I11_B_ENV").getPageDelType());
		ButtonModel none = buttonService.getButtonByKey("I11_S1", "I11_NONE");
		assertNull(none.getButtonText());
		assertTrue(none.isFilterResult());
	}

	@Test
	public void authorityChecks() throws Exception {
		AuthorityService.checkAuthority4F("A1", "B2,A1");
		try {
			AuthorityService.checkAuthority4F("A1", "A12,B2");
			fail();
		} catch (PermissionDeniedException e) {
		}
		assertTrue(authorityService.checkAuth("I11_S1", "I11_U1", "BUTTON_FUNC", "I11_F1"));
		assertFalse(authorityService.checkAuth("I11_S1", "I11_U2", "BUTTON_FUNC", "I11_F1"));
		as("I11_U1", "user1", "zh_CN");
		assertEquals("{I11_S1=[I11_S1.F01]}", authorityService.getMyFid().toString());
		assertEquals("[I11_S1.F01]", authorityService.getAllResImpIdByUserId("I11_S1", "FID", "I11_U1").toString());
		assertEquals("I11子系统一", authorityService.getAllSsidByUserId("I11_U1").get(0).getValue());
		assertTrue(authorityService.getAllSsidByUserId("I11_U2").isEmpty());
		assertEquals("I11角色", authorityService.getAllRoleIdByUserId("I11_U1", "I11_S1").get(0).getValue());
		// 其他子系统里的直接(P)角色不算在内
		jdbc.update("INSERT INTO jes_auth_role (SS_ID, ROLE_ID, ROLE_NAME, ROLE_TYPE) VALUES ('I11_S2', 'I11_R2', 'I11角色二', 'I11_T')");
		jdbc.update("INSERT INTO jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) VALUES ('I11_S2', 'I11_R2', 'I11_U1', 'P')");
		assertEquals(1, authorityService.getAllRoleIdByUserId("I11_U1", "I11_S1").size());
		assertEquals("I11_R1", authorityService.getRoleIdByUserId("D", "I11_U1", "I11_S1").get(0).getKey());
		assertEquals(2, authorityService.getResIdByUserId("P", "I11_U1", "I11_S1", "I11_R1").size());
		assertEquals(Collections.singletonList("I11_I1"), authorityService.getInstAuthority("I11_U1", "I11_S1"));
		assertEquals("I11_LP", authorityService.getLegalPersonCodeList("I11_U1", "I11_S1").get(0).get("LEGAL_PERSON_CODE"));
		assertEquals(Collections.singletonList("I11_U1"), authorityService.getUserIdBySSID("I11_S1"));
		assertEquals(Collections.singletonList("I11_U1"), authorityService.getMembersByRoleId("I11_R1"));
		assertEquals("I11部门", authorityService.getDepartmentBySSID("I11_S1").get(0).get("DEPART_NAME"));
		assertEquals("N", authorityService.getCheckedRole("MENU", "I11_M3", "I11_S1").get(0).get("CHECKED"));
		assertEquals(1, authorityService.addCheckedRole("MENU", "I11_R1", "I11_M3", "I11管理菜单", "I11_S1"));
		assertEquals("Y", authorityService.getCheckedRole("MENU", "I11_M3", "I11_S1").get(0).get("CHECKED"));
		assertEquals(1, authorityService.deleteCheckedRole("MENU", "I11_R1", "I11_M3", "I11_S1"));
		assertEquals(0, authorityService.deleteCheckedRole("MENU", "I11_R1", "I11_M3", "I11_S1"));
	}
}
