/*
 * Builds a two-level menu tree for one subsystem as nested maps for a tree widget. allTree gets
 * the menus the current login may see through getAuthorityMenu. It labels each node with its
 * English message when the login locale contains "en" and a message exists. It resolves each link
 * through getMenuUrl and the menu service's SSO wrapper. Parentless nodes become roots, and the
 * rest are appended to a per-parent child list that the root's "children" entry holds by
 * reference, so children may arrive before or after their parent.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.entity.InternationalMsg;
import jes.pub.entity.MenuInfo;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.UrlHelper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SsMenuService {

	@Autowired
	private MenuInfoService menuInfoService;
	@Autowired
	private AccessControlService accessControlService;
	@Autowired
	private InternationalService internationalService;

	/**
	 * Roots and children meet through menuChildren: whichever of a root or its first child is seen
	 * first creates the LinkedList, and the root's map holds that same list. Only parentless nodes
	 * get a "children" entry, so the returned tree is two levels deep. Root order follows the menu
	 * list order.
	 */
	public List<Map<String, Object>> allTree(String outerUrl, String ssId) {
		String language = LoginManager.getLogin().getLocaleLanguage();
		Map<String, InternationalMsg> internationalMap = internationalService.getInternationalMap(ssId,
				"MENU_INFO");
		
		String userId = LoginManager.getLogin().getUserId();
		List<Map<String, Object>> result = new ArrayList<>();
		HashMap<String, LinkedList<Map<String, Object>>> menuChildren = new HashMap<String, LinkedList<Map<String, Object>>>();
		List<MenuInfo> menus = getAuthorityMenu(ssId, userId);
		for (MenuInfo node : menus) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", node.getMenuId());
			InternationalMsg internationalMsg = internationalMap.get(node.getMenuId());
			// indexOf matches "en" anywhere in the language string, so "en" and "en_US" both pick
			// the English content; otherwise the stored menu name is used.
			if(internationalMsg!=null&&StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
			m.put("text", internationalMsg.getMessageEnContent());
			}else{
				m.put("text", node.getMenuName());
			}
			// ssUrl is set only when the node has its own URL, while menuUrl is set for every
			// node, built from outerUrl even when the node has none.
			if (!StringUtil.isEmpty(node.getMenuUrl())) {
				m.put("ssUrl",
						menuInfoService.getSsoUrl(getMenuUrl(outerUrl, node)));
			}
			m.put("menuUrl",
					menuInfoService.getSsoUrl(getMenuUrl(outerUrl, node)));
			if (StringUtil.isEmpty(node.getParentId())) {
				m.put("leaf", false);
				// expanded is true only when showType is exactly "Y"; a blank showType falls back
				// to "N".
				m.put("expanded", "Y".equals(StringUtil.isBlank(node.getShowType()) ? "N"
						: node.getShowType()));
				if (!menuChildren.containsKey(node.getMenuId()))
					menuChildren.put(node.getMenuId(),
							new LinkedList<Map<String, Object>>());
				m.put("children", menuChildren.get(node.getMenuId()));
				result.add(m);
			} else {
				m.put("leaf", true);
				if (!menuChildren.containsKey(node.getParentId()))
					menuChildren.put(node.getParentId(),
							new LinkedList<Map<String, Object>>());
				menuChildren.get(node.getParentId()).add(m);
			}
		}
		return result;
	}

	/**
	 * A real admin gets every menu of the subsystem; anyone else gets the menus the access control
	 * service has cached for this user and subsystem, so userId matters only in that branch.
	 */
	public List<MenuInfo> getAuthorityMenu(String ssId, String userId) {
		List<MenuInfo> menus = new LinkedList<MenuInfo>();
		if (LoginManager.getLogin().getUser().isRealAdmin()) {
			menus = menuInfoService.allMenuBySsId(ssId);
		} else {
			menus = accessControlService.getCacheMenuIds(userId, ssId);
		}
		return menus;
	}

	/**
	 * menuOfSsId is appended only when the URL already has a query string. Placeholders are then
	 * filled from ssId and the base-system outer URL, itself filled from the login call info. A
	 * non-HTTP result is prefixed with outerUrl, with one "/" inserted when neither side supplies
	 * it: outerUrl "app" and menu "list.do" give "app/list.do". An HTTP URL instead gets a second
	 * placeholder pass with the login call info.
	 */
	private String getMenuUrl(String outerUrl, MenuInfo menuInfo) {
		String menuUrl = StringUtil.nvl(menuInfo.getMenuUrl());
		StringBuilder menuOfSsIdUrl = new StringBuilder(menuUrl);
		if (menuUrl.contains("?")) {
			menuOfSsIdUrl.append("&menuOfSsId=").append(menuInfo.getSsId());
		}

		menuUrl = menuOfSsIdUrl.toString();
		EasyMap<String, String> m = new EasyMap<String, String>().putValue(
				"ssId", menuInfo.getSsId())
				.putValue(
						"jes",
						StringUtil.makeTruthString(
								JesConfig.getBsysOuterUrl(), LoginManager
										.getLogin().getCallInfoMap()));
		menuUrl = StringUtil.makeTruthString(menuUrl, m);
		if (!UrlHelper.isHttpCallUrl(menuUrl)) {
			if (!StringUtil.isEmpty(outerUrl)) {
				if (!outerUrl.endsWith("/") && !menuUrl.startsWith("/")) {
					menuUrl = outerUrl.concat("/").concat(
							StringUtil.isEmpty(menuUrl) ? "" : menuUrl);
				} else {
					menuUrl = outerUrl
							.concat(StringUtil.isEmpty(menuUrl) ? "" : menuUrl);
				}
			} else {
				// With an empty outerUrl this yields just the menu URL.
				menuUrl = outerUrl
						.concat(StringUtil.isEmpty(menuUrl) ? "" : menuUrl);
			}
		} else {
			menuUrl = StringUtil.makeTruthString(menuUrl, LoginManager
					.getLogin().getCallInfoMap());
		}
		return menuUrl;
	}
}
