/*
 * Logs in as different users and locales through the base class's as helper, then checks the
 * results of the toolbar, subsystem list, menu tree and SSO URL calls against data whose ids start
 * with SVC. The toolbar and the tree come back as nested maps, so byId, items and children walk
 * them by their id, menu.items and children keys. Results depend on the current login and on the
 * access-control cache, which is reloaded with init before ordinary users are checked.
 * ssoUrlAndMenuPage swaps the static JesConfig map and restores its copy in finally.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MenuInfo;
import jes.pub.entity.SubSystem;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 子系统工具栏、菜单树、SSO 地址和菜单权限缓存(SubSystemService, SsMenuService, MenuInfoService, AccessControlService).
 */
public class SubSystemServiceTest extends PlatformServiceTestBase {

	@Autowired
	private SubSystemService subSystemService;
	@Autowired
	private SsMenuService ssMenuService;
	@Autowired
	private MenuInfoService menuInfoService;
	@Autowired
	private AccessControlService accessControlService;

	/**
	 * Linear scan that returns the first map whose id equals the given id, or null when none
	 * matches; id must be non-null because equals is called on it.
	 */
	private static Map<String, Object> byId(List<? extends Map<String, Object>> list, Object id) {
		for (Map<String, Object> m : list) {
			if (id.equals(m.get("id")))
				return m;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> items(Map<String, Object> button) {
		return (List<Map<String, Object>>) ((Map<String, Object>) button.get("menu")).get("items");
	}

	@Test
	public void toolbarOfUserAndAdminInChineseAndEnglish() throws Exception {
		as("SVC_U1", "user1", "zh_CN");
		List<HashMap<String, Object>> bar = subSystemService.getMySubsystemList();
		Map<String, Object> group = byId(bar, "SVC_G");
		assertEquals("splitbutton", group.get("xtype"));
		// A user with access to SVC_S1 gets an enabled group; SVC_U2 below gets the same group
		// marked disabled with no items.
		assertFalse(group.containsKey("disabled"));
		assertEquals("SVC子系统一", byId(items(group), "SVC_S1").get("text"));
		assertNull(byId(bar, "SVC_S2"));
		// After the toolbar call, the login holds the subsystem ids this user may open.
		assertEquals("[SVC_S1]", LoginManager.getLogin().getAttribute("AUTH_USER_SSID").toString());

		as("SVC_U1", "user1", "en_US");
		// The same child takes its text from the locale, so switching to en_US changes the text to
		// English.
		assertEquals("SVC Sub One", byId(items(byId(subSystemService.getMySubsystemList(), "SVC_G")), "SVC_S1").get("text"));

		as("SVC_U2", "user1", "zh_CN");
		bar = subSystemService.getMySubsystemList();
		// The disabled flag is the string "true", not a Boolean.
		assertEquals("true", byId(bar, "SVC_G").get("disabled"));
		assertTrue(items(byId(bar, "SVC_G")).isEmpty());

		as("admin", "admin", "zh_CN");
		bar = subSystemService.getMySubsystemList();
		// The admin sees SVC_S2 as a standalone button next to the group, with its own default
		// page.
		assertEquals("button", byId(bar, "SVC_S2").get("xtype"));
		assertEquals("home.do", byId(bar, "SVC_S2").get("defalutPage"));
		Map<String, Object> child = byId(items(byId(bar, "SVC_G")), "SVC_S1");
		assertEquals("SVC子系统一", child.get("text"));
		assertEquals("http://localhost:80/s1", child.get("outerUrl"));
		// The default page of an outer subsystem is built from its outerUrl, with an ssName query
		// parameter appended.
		assertTrue(child.get("defalutPage").toString().startsWith("http://localhost:80/s1/about.do?ssName="));
	}

	@Test
	public void subsystemLists() throws Exception {
		as("admin", "admin", "en");
		List<String> names = new ArrayList<String>();
		for (HashMap<String, Object> m : subSystemService.getSubSysInfos())
			names.add((String) m.get("ssName"));
		// getSubSysInfos names child subsystems but not the group.
		assertTrue(names.contains("SVC_S1") && !names.contains("SVC_G"));
		List<String> ids = new ArrayList<String>();
		for (SubSystem s : subSystemService.getSubSustem())
			ids.add(s.getSsId());
		// getSubSustem includes both children but excludes BSYS and the group, while getAllSustem
		// below does the reverse.
		assertTrue(ids.contains("SVC_S1") && ids.contains("SVC_S2") && !ids.contains("BSYS") && !ids.contains("SVC_G"));
		ids.clear();
		for (SubSystem s : subSystemService.getAllSustem())
			ids.add(s.getSsId());
		assertTrue(ids.contains("BSYS") && ids.contains("SVC_G") && !ids.contains("SVC_S1"));
		assertTrue(subSystemService.getSsId().toString().contains("SS_NAME=SVC子系统二"));
		assertTrue(subSystemService.getSubSystemSsId().toString().contains("{ssId=SVC_S1}"));
	}

	@Test
	public void menuTreeOfAdminAndUser() throws Exception {
		as("admin", "admin", "zh_CN");
		// For prefix app the tree has a single root whose menuUrl is the prefix followed by a
		// slash.
		List<Map<String, Object>> tree = ssMenuService.allTree("app", "SVC_S1");
		assertEquals(1, tree.size());
		assertEquals("app/", tree.get(0).get("menuUrl"));
		assertEquals("SVC_M1=SVC菜单一;SVC_M3=SVC管理菜单;SVC_M4=SVC外部菜单;", children(tree));
		List<Map<String, Object>> leaves = children(tree.get(0));
		// An internal menu gets the app prefix and f and menuOfSsId parameters, while the other
		// two menus resolve to absolute URLs.
		assertEquals("app/m1.do?f=SVC_S1.M1&menuOfSsId=SVC_S1", byId(leaves, "SVC_M1").get("ssUrl"));
		assertEquals("http://localhost:80/jes/m3.do", byId(leaves, "SVC_M3").get("ssUrl"));
		assertEquals("http://localhost:80/ext/m4.do", byId(leaves, "SVC_M4").get("ssUrl"));
		assertTrue(ssMenuService.allTree("app", "SVC_NONE").isEmpty());

		// Ordinary users' trees are filtered through the access-control cache, so it is loaded
		// before switching away from admin.
		accessControlService.init();
		as("SVC_U1", "user1", "en");
		assertEquals("SVC_M1=SVC Menu One;", children(ssMenuService.allTree("app", "SVC_S1")));
		// 子系统业务管理员另外看到 SS_ADMIN_ONLY 菜单
		as("SVC_U2", "user1", "zh_CN");
		assertEquals("SVC_M3=SVC管理菜单;SVC_M4=SVC外部菜单;", children(ssMenuService.allTree("app", "SVC_S1")));
		assertTrue(accessControlService.getCacheMenuIds("SVC_U2", "SVC_NONE").isEmpty());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> node) {
		return (List<Map<String, Object>>) node.get("children");
	}

	/**
	 * Flattens the first root's children into id=text; pairs, for example SVC_M1=SVC Menu One;. An
	 * empty tree throws on get(0).
	 */
	private static String children(List<Map<String, Object>> tree) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> c : children(tree.get(0)))
			sb.append(c.get("id")).append('=').append(c.get("text")).append(';');
		return sb.toString();
	}

	@Test
	public void ssoUrlAndMenuPage() throws Exception {
		as("admin", "admin", "zh_CN");
		// Without the BSYS_LOGIN_INDB setting the URL passes through unchanged.
		assertEquals("a.do?x=1", menuInfoService.getSsoUrl("a.do?x=1"));
		// Two copies are made: one to change, and one to restore in finally, because JesConfig is
		// shared by every test.
		HashMap<String, String> config = new HashMap<String, String>(JesConfig.getInnerMap());
		HashMap<String, String> indb = new HashMap<String, String>(config);
		indb.put("BSYS_LOGIN_INDB", "Y");
		JesConfig.init(indb);
		try {
			String loginId = LoginManager.getLogin().getLoginId();
			assertEquals("a.do?x=1&loginId=" + loginId, menuInfoService.getSsoUrl("a.do?x=1"));
			// The loginId parameter is joined with & when the URL already has a query string and
			// with ? when it has none.
			assertEquals("a.do?loginId=" + loginId, menuInfoService.getSsoUrl("a.do"));
		} finally {
			JesConfig.init(config);
		}
		Map<String, String> cond = new HashMap<String, String>();
		cond.put("f.t.SS_ID:eq", "SVC_S1");
		List<HashMap<String, String>> page = menuInfoService.menuList(0, 10, cond);
		// The first argument behaves as a row offset: starting at 0 gives 5 rows, and starting at
		// 1 skips one of them and leaves 4.
		assertEquals(5, page.size());
		assertEquals(4, menuInfoService.menuList(1, 10, cond).size());
		for (HashMap<String, String> m : page)
			assertEquals(m.get("PARENT_ID") == null ? null : "SVC菜单组", m.get("PARENTNAME"));
		List<MenuInfo> all = menuInfoService.allMenuBySsId("SVC_S1");
		// allMenuBySsId returns 4 entries, one fewer than the 5 rows menuList finds for the same
		// subsystem.
		assertEquals(4, all.size());
	}
}
