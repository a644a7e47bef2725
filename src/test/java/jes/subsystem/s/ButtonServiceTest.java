/*
 * Checks button filtering and AuthorityService lookups on SVC_ fixtures from
 * PlatformServiceTestBase. as(...) switches the current user, and shown compresses the visibility
 * of several buttons into one Y/N string so a role's view is checked in a single assertion.
 */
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
public class ButtonServiceTest extends PlatformServiceTestBase {

	@Autowired
	private ButtonService buttonService;
	@Autowired
	private AuthorityService authorityService;

	/**
	 * Adds one letter per id in argument order: Y when isFilterResult is true, N otherwise.
	 */
	private String shown(String... ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids)
			sb.append(buttonService.getButtonByKey("SVC_S1", id).isFilterResult() ? "Y" : "N");
		return sb.toString();
	}

	@Test
	public void buttonsFilteredForRoleMemberAndSubsystemAdmin() throws Exception {
		as("SVC_U1", "user1", "zh_CN");
		ButtonModel all = buttonService.getButtonByKey("SVC_S1", "SVC_B_ALL");
		assertEquals("SVC全部", all.getButtonText());
		assertEquals("{text:'SVC全部',hidden:false,handler:function(){alert(1)}}", all.getExtJsSimpleScript().trim());
		// ALL, 开发环境专用, 子系统管理员不可见, 角色 SVC_R1, 授权 SVC_F1
		assertEquals("YNYYY", shown("SVC_B_ALL", "SVC_B_ENV", "SVC_B_ADM", "SVC_B_ROLE", "SVC_B_AUTH"));
		assertEquals(",hidden: false", buttonService.getButtonByKey("SVC_S1", "SVC_B_ADM").getExtJsSimpleScript());
		as("SVC_U2", "user1", "zh_CN");
		// SVC_U2 has no role, admin rights or grant, so only the ALL button stays visible.
		assertEquals("YNNNN", shown("SVC_B_ALL", "SVC_B_ENV", "SVC_B_ADM", "SVC_B_ROLE", "SVC_B_AUTH"));
		// The same ADM button now yields the hidden fragment for this user.
		assertEquals(",hidden: true", buttonService.getButtonByKey("SVC_S1", "SVC_B_ADM").getExtJsSimpleScript());
		assertEquals("{text:'SVC授权',hidden:true,handler:function(){}}", buttonService.getButtonByKey("SVC_S1", "SVC_B_AUTH").getScript().trim());
		assertEquals(ButtonModel.PageDealType.allwaysHidden, buttonService.getButtonByKey("SVC_S1", "SVC_B_ENV").getPageDelType());
		// An unknown key gives a model with no text that still counts as shown.
		ButtonModel none = buttonService.getButtonByKey("SVC_S1", "SVC_NONE");
		assertNull(none.getButtonText());
		assertTrue(none.isFilterResult());
	}

	@Test
	public void authorityChecks() throws Exception {
		// Matching is on whole comma-separated items: "B2,A1" grants A1, while "A12,B2" does not,
		// so the second call must throw.
		AuthorityService.checkAuthority4F("A1", "B2,A1");
		try {
			AuthorityService.checkAuthority4F("A1", "A12,B2");
			fail();
		} catch (PermissionDeniedException e) {
		}
		assertTrue(authorityService.checkAuth("SVC_S1", "SVC_U1", "BUTTON_FUNC", "SVC_F1"));
		assertFalse(authorityService.checkAuth("SVC_S1", "SVC_U2", "BUTTON_FUNC", "SVC_F1"));
		as("SVC_U1", "user1", "zh_CN");
		assertEquals("{SVC_S1=[SVC_S1.F01]}", authorityService.getMyFid().toString());
		assertEquals("[SVC_S1.F01]", authorityService.getAllResImpIdByUserId("SVC_S1", "FID", "SVC_U1").toString());
		assertEquals("SVC子系统一", authorityService.getAllSsidByUserId("SVC_U1").get(0).getValue());
		assertTrue(authorityService.getAllSsidByUserId("SVC_U2").isEmpty());
		assertEquals("SVC角色", authorityService.getAllRoleIdByUserId("SVC_U1", "SVC_S1").get(0).getValue());
		// 其他子系统里的直接(P)角色不算在内
		jdbc.update("INSERT INTO jes_auth_role (SS_ID, ROLE_ID, ROLE_NAME, ROLE_TYPE) VALUES ('SVC_S2', 'SVC_R2', 'SVC角色二', 'SVC_T')");
		jdbc.update("INSERT INTO jes_role_member (SS_ID, ROLE_ID, ROLE_MEMBER, MEMBER_TYPE) VALUES ('SVC_S2', 'SVC_R2', 'SVC_U1', 'P')");
		// The SVC_S2 role just added must not be counted for SVC_S1.
		assertEquals(1, authorityService.getAllRoleIdByUserId("SVC_U1", "SVC_S1").size());
		assertEquals("SVC_R1", authorityService.getRoleIdByUserId("D", "SVC_U1", "SVC_S1").get(0).getKey());
		assertEquals(2, authorityService.getResIdByUserId("P", "SVC_U1", "SVC_S1", "SVC_R1").size());
		assertEquals(Collections.singletonList("SVC_I1"), authorityService.getInstAuthority("SVC_U1", "SVC_S1"));
		assertEquals("SVC_LP", authorityService.getLegalPersonCodeList("SVC_U1", "SVC_S1").get(0).get("LEGAL_PERSON_CODE"));
		assertEquals(Collections.singletonList("SVC_U1"), authorityService.getUserIdBySSID("SVC_S1"));
		assertEquals(Collections.singletonList("SVC_U1"), authorityService.getMembersByRoleId("SVC_R1"));
		assertEquals("SVC部门", authorityService.getDepartmentBySSID("SVC_S1").get(0).get("DEPART_NAME"));
		assertEquals("N", authorityService.getCheckedRole("MENU", "SVC_M3", "SVC_S1").get(0).get("CHECKED"));
		// Adding the role turns CHECKED from N to Y.
		assertEquals(1, authorityService.addCheckedRole("MENU", "SVC_R1", "SVC_M3", "SVC管理菜单", "SVC_S1"));
		assertEquals("Y", authorityService.getCheckedRole("MENU", "SVC_M3", "SVC_S1").get(0).get("CHECKED"));
		assertEquals(1, authorityService.deleteCheckedRole("MENU", "SVC_R1", "SVC_M3", "SVC_S1"));
		// A second delete finds nothing and returns 0.
		assertEquals(0, authorityService.deleteCheckedRole("MENU", "SVC_R1", "SVC_M3", "SVC_S1"));
	}
}
