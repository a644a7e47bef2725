/*
 * Builds two static lookups when the service starts, both grouped by subsystem id: menus keyed by
 * menu id, and lists of role-to-menu links. getCacheMenuIds uses both lookups for one subsystem.
 * It keeps the links whose role belongs to the user, adds displayed admin-only menus when the
 * logged-in user holds the matching admin role, and pulls in each chosen menu's parent. The sorted
 * result is stored in the login, so later calls for the same subsystem reuse it.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import jes.pub.entity.MenuInfo;
import jes.pub.entity.RoleResource;
import jes.pub.entity.User;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.MenuInfoMapper;
import jes.subsystem.dao.RoleResourceMapper;
import jes.tools.Entry;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccessControlService {
	private static final Logger logger = Logger.getLogger(AccessControlService.class);
	@Autowired
	private MenuInfoMapper menuInfoMapper;
	@Autowired
	private RoleResourceMapper roleResourceMapper;

	@Autowired
	private AuthorityService authorityService;
	
	 /*************************************************
	 **子系统id -> (菜单id -> 菜单)
     **
     *************************************************/
	private static LinkedHashMap<String, Map<String,MenuInfo>> menusCache = new LinkedHashMap<String, Map<String,MenuInfo>>();
	
	/*************************************************
	 **用户所属角色与子系统uuid
	 **同一子系统的uuid集合，roleMenuCache会由同一子系统id的RoleResource组成list
	 *************************************************/
	private static LinkedHashMap<String, List<RoleResource>> roleMenuCache = new LinkedHashMap<String, List<RoleResource>>();
	
	/**
	 * 网站启动时初始化动态菜单的缓存
     */
	@PostConstruct
	public void init(){
		// Any failure while loading or grouping is only logged, so the caches may stay empty or
		// hold only the groups written before the error; getCacheMenuIds then returns an empty
		// list for subsystems it cannot find.
		try{
			List<MenuInfo> allMenu = menuInfoMapper.selectAllMenu();//所有菜单（同一子系统的菜单需连续排列），通过中间变量，按子系统维护在一个二级map结构中
			List<RoleResource> allRoleMenu = roleResourceMapper.selectRoleMenu();
			
			// map gathers the current subsystem's menus, ssIds records subsystems already started,
			// and groupSsId names the subsystem whose group is being filled.
			Map<String,MenuInfo> map = new HashMap<String,MenuInfo>();
			Set<String> ssIds = new HashSet<String>();
			String groupSsId = null;
			
			for(int i = 0;i < allMenu.size(); i++){
				MenuInfo mi = allMenu.get(i);
				
				String ssId = mi.getSsId();
			
				// Example with rows A1, A2, B1: A1 opens group A and A2 joins it. B1's subsystem
				// is unseen, so group A {A1, A2} is stored, the buffer is cleared and group B
				// starts.
				if(!ssIds.contains(ssId) && groupSsId != null){//取到新的子系统的第一个菜单时
					ssIds.add(ssId);
					// A copy is stored because map is cleared and reused for the next group.
					Map<String,MenuInfo> groupCopy = new HashMap<String,MenuInfo>(map);
					menusCache.put(groupSsId, groupCopy);
					groupSsId = ssId;
					map.clear();
				}
				if(groupSsId == null){
					groupSsId = ssId;
					ssIds.add(ssId);//子系统
				}
			
				map.put(mi.getMenuId(), mi);
				// The last row is never followed by another subsystem, so its group is flushed
				// here; in the example, B {B1} is stored on this step.
				if(i == (allMenu.size() - 1)){
					Map<String,MenuInfo> groupCopy = new HashMap<String,MenuInfo>(map);
					menusCache.put(ssId, groupCopy);
				}
			}
			
			// The same grouping pass runs for role-menu links, but it builds a fresh map that is
			// assigned at the end, so roleMenuCache is replaced as a whole.
			List<RoleResource> roleMenu = new ArrayList<RoleResource>();
			LinkedHashMap<String, List<RoleResource>> theRoleMenuCache = new LinkedHashMap<String, List<RoleResource>>();
			ssIds.clear();
			groupSsId = null;
			
			//按子系统分组角色菜单
			for(int i = 0;i < allRoleMenu.size(); i++){
				RoleResource rr = allRoleMenu.get(i);
				
				String ssId = rr.getSsId();
				if(!ssIds.contains(ssId) && groupSsId != null){
					ssIds.add(ssId);
					List<RoleResource> groupCopy = new ArrayList<RoleResource>(roleMenu);
					theRoleMenuCache.put(groupSsId, groupCopy);
					groupSsId = ssId;
					roleMenu.clear();
				}
				if(groupSsId == null){
					groupSsId = ssId;
					ssIds.add(ssId);
				}
				
				roleMenu.add(rr);
				if(i == (allRoleMenu.size() - 1)){
					List<RoleResource> groupCopy = new ArrayList<RoleResource>(roleMenu);
					theRoleMenuCache.put(ssId, groupCopy);
				}
			}
			roleMenuCache = theRoleMenuCache;
		}catch(Exception e){
			logger.error("init()",e);
		}
	}
	
	/**
	 * 取当前用户在子系统下可见的菜单，结果缓存在登录信息中
	 */
	public List<MenuInfo> getCacheMenuIds(String userId,String ssId){
		// The current login's user decides the admin-only menus, while the userId argument decides
		// the role-based ones.
		User user = LoginManager.getLogin().getUser();
		String key = Login.MENU_CACHE+ssId;
		// The result is computed only when nothing is cached under this key, and it then lasts as
		// long as the login attribute does.
		if(LoginManager.getLogin().getAttribute(key)==null){
			List<Entry<String,String>> roleIdAndName = authorityService.getAllRoleIdByUserId(userId,ssId);//角色id,角色名
				
			Set<String> roleIds = new HashSet<String>();
			for(int i = 0;i < roleIdAndName.size(); i++){
				roleIds.add(roleIdAndName.get(i).getKey());
			}
			List<RoleResource> roleMenus = roleMenuCache.get(ssId);
			Map<String,MenuInfo> menus = menusCache.get(ssId);
			Set<MenuInfo> menuSet = new HashSet<MenuInfo>();
			// When the subsystem has no links or no menus, an empty list is returned without being
			// cached, so the next call repeats the role lookup.
			if(roleMenus == null || menus == null){
				return new LinkedList<MenuInfo>();
			}
			for (RoleResource roleMenu : roleMenus) {
				// A link counts only if its role is one of the user's and its resource id names a
				// menu whose display flag is "Y".
				if(roleIds.contains(roleMenu.getRoleId())){
					MenuInfo menuInfo = menus.get(roleMenu.getResImpId());
					if(menuInfo != null && "Y".equals(menuInfo.getDisplay())){
						menuSet.add(menuInfo);
						addMenusParentId(menuSet, menuInfo, menus);
					}
				}
			}
			
			// This second pass covers every menu of the subsystem. A displayed menu flagged
			// sysAdminOnly is added when user.isTechAdmin(ssId) holds, and one flagged ssAdminOnly
			// when user.isBusAdminSs(ssId) holds. Menus with neither flag are left to the role
			// pass above.
			Set<String> meunIds = menus.keySet();
			for (Iterator<String> it=meunIds.iterator();it.hasNext();) {
				MenuInfo menuInfo = menus.get(it.next());
				if("Y".equals(menuInfo.getDisplay())){
					String sysAdminOnly = menuInfo.getSysAdminOnly();
					String ssAdminOnly = menuInfo.getSsAdminOnly();
					if(!"Y".equals(sysAdminOnly) && !"Y".equals(ssAdminOnly)){
						continue;
					}
					
					if("Y".equals(sysAdminOnly) && user.isTechAdmin(ssId)){
						menuSet.add(menuInfo);
						addMenusParentId(menuSet, menuInfo, menus);
					}
					
					if("Y".equals(ssAdminOnly) && user.isBusAdminSs(ssId)){
						menuSet.add(menuInfo);
						addMenusParentId(menuSet, menuInfo, menus);
					}
				}
			}
			
			// The set drops duplicates when a menu is reached through several roles or as a
			// parent; sorting uses MenuInfo's natural order.
			List<MenuInfo> menuInfos = new LinkedList<MenuInfo>();
			menuInfos.addAll(menuSet);
			Collections.sort(menuInfos);
			LoginManager.getLogin().setAttribute(key, menuInfos);
		}
		return (List<MenuInfo>)LoginManager.getLogin().getAttribute(key);
	}
	
	/**
	 * Adds only the direct parent, one level up, looked up in the same subsystem's map; a menu
	 * with an empty parent id adds nothing.
	 */
	private void addMenusParentId(Set<MenuInfo> menuSet,MenuInfo menuInfo,Map<String,MenuInfo> menus){
		if(StringUtil.isEmpty(menuInfo.getParentId())){
			return;
		}else{
			menuSet.add(menus.get(menuInfo.getParentId()));
		}
	}
}
