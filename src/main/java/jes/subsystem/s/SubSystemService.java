/*
 * Lists subsystems from the mapper and builds the per-user subsystem toolbar. Subsystems whose
 * subject is "SYS" or "GROUP" are top entries, and any other subject names the id of the top entry
 * the subsystem belongs under. The listing methods filter the full list by subject.
 * getMySubsystemList builds buttons for top entries, attaches the rest as menu items under their
 * top entry, stores the user's subsystem ids and the list on the login, and resolves default pages
 * through getDefalutPage and the menu service's SSO wrapper. Real admins see every subsystem;
 * others see the ones their authority grants plus all groups.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.InternationalMsg;
import jes.pub.entity.SubSystem;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.SubSystemMapper;
import jes.tools.Entry;
import jes.utils.EncryptUtil;
import jes.utils.StringUtil;
import jes.utils.UrlHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SubSystemService {
	private static final Logger logger = Logger.getLogger(SubSystemService.class);
	@Autowired
	private SubSystemMapper subSystemMapper;
	@Autowired
	private MenuInfoService menuInfoService;
	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private InternationalService internationalService;

	/**
	 * Only non-GROUP subsystems are listed; for a locale containing "en" the ssName field carries
	 * the subsystem id instead of its name.
	 */
	public List<HashMap<String, Object>> getSubSysInfos() {
		List<SubSystem> listSs = subSystemMapper.selectAllSubSystem();
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
		String language = LoginManager.getLogin().getLocaleLanguage();
		for (SubSystem ss : listSs) {
			if (!"GROUP".equals(ss.getSsSubject())) {
				HashMap<String, Object> m = new HashMap<String, Object>();
				if(StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
					m.put("ssName", ss.getSsId());
				}else{
				m.put("ssName", ss.getSsName());
				}
				m.put("ssId", ss.getSsId());
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * 得到所有的子系统（除去GROUP及SYS下的BSYS）
	 */
	public List<SubSystem> getSubSustem() {
		List<SubSystem> list = subSystemMapper.selectAllSubSystem();
		List<SubSystem> subSystems = new ArrayList<SubSystem>();
		for (SubSystem ss : list) {
			String subject = ss.getSsSubject();
			if (!"GROUP".equals(subject)) {
				// Among SYS subsystems only BSYS is excluded; other SYS entries stay.
				if (!("SYS".equals(subject) && "BSYS".equals(ss.getSsId()))) {
					subSystems.add(ss);
				}
			}
		}
		return subSystems;
	}

	/**
	 * 只得到GROUP及SYS下的BSYS
	 */
	public List<SubSystem> getAllSustem() {
		List<SubSystem> list = subSystemMapper.selectAllSubSystem();
		List<SubSystem> subSystems = new ArrayList<SubSystem>();
		for (SubSystem ss : list) {
			String subject = ss.getSsSubject();
			// Over the same list this keeps exactly the entries getSubSustem drops.
			if ("GROUP".equals(subject) || ("SYS".equals(subject) && "BSYS".equals(ss.getSsId()))) {
				subSystems.add(ss);
			}
		}
		return subSystems;
	}
	/**
	 * Same GROUP filter as getSubSysInfos, but each map carries only the id.
	 */
	public List<HashMap<String, Object>> getSubSystemSsId() {
		List<SubSystem> list = subSystemMapper.selectAllSubSystem();
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
		for (SubSystem s : list) {
			if (!"GROUP".equals(s.getSsSubject())) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ssId", s.getSsId());
				result.add(map);
			}
		}
		return result;
	}

	public List<HashMap<String,String>> getSsId(){
		return subSystemMapper.selectSsId();
	}
	
	/**
	 * 获取子系统列表
	 */
	public List<SubSystem> getMenuList() {
		return subSystemMapper.getMenu();
	}

	/**
	 * Top entries are built first so that the second pass can find each child's parent in syses,
	 * keyed by upper-cased id and looked up by the child's upper-cased subject. Any exception is
	 * logged and the entries built so far are returned, so a failure can yield a partial or empty
	 * list.
	 */
	public List<HashMap<String, Object>> getMySubsystemList() {
		List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();
		try {
			List<SubSystem> list = getMenuList();
			HashMap<String, HashMap<String, Object>> syses = new HashMap<String, HashMap<String, Object>>();
			List<Entry<String, String>> allSsidByUserId = authorityService.getAllSsidByUserId(LoginManager.getLogin().getUserId());
			String language = LoginManager.getLogin().getLocaleLanguage();
			Map<String, InternationalMsg>internationalMap = internationalService.getInternationalMap("BSYS", "SUB_SYSTEM");
			Set<String> ssIdByUserIdWithGroup = new HashSet<String>();
			LinkedList<String> ssIdByUserIdOnly = new LinkedList<String>();
			
			for (int i = 0; i < allSsidByUserId.size(); i++)
				ssIdByUserIdWithGroup.add(allSsidByUserId.get(i).getKey());

			// The sorted copy is taken before groups are added, so group ids reach
			// ssIdByUserIdWithGroup but not the stored AUTH_USER_SSID list unless they were
			// granted directly. The set collapses duplicate grants.
			ssIdByUserIdOnly.addAll(ssIdByUserIdWithGroup);
			Collections.sort(ssIdByUserIdOnly);

			// Every group counts as visible to non-admins, so group buttons appear without a
			// direct grant.
			for (SubSystem ss : list) {
				if (isGroup(ss)) {
					ssIdByUserIdWithGroup.add(ss.getSsId());
				}
			}
			// Both attributes are stored before the admin check, so admins and other users both
			// get them.
			LoginManager.getLogin().setAttribute("AUTH_USER_SSID", ssIdByUserIdOnly);
			LoginManager.getLogin().setAttribute("SS_LIST_4_FAVORITE", list);
			Map<String, String> map = LoginManager.getLogin().getCallInfoMap();
			if (LoginManager.getLogin().getUser().isRealAdmin()) {
				for (SubSystem ss : list) {
					if (isTop(ss)) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						m.put("id", ss.getSsId());
						InternationalMsg internationalMsg = internationalMap.get(ss.getSsId());
						if(internationalMsg!=null&&StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
						m.put("text", internationalMsg.getMessageEnContent());
						}else{
							m.put("text", ss.getSsName());
						}
						m.put("iconCls", "icon-"+ss.getSsIcon());
						m.put("outerUrl",
								StringUtil.makeTruthString(ss.getSsOuterUrl(),
										map));
						m.put("ssShowType", ss.getSsShowType());
						m.put("ssUrlExt", ss.getSsUrlExt());
						HashMap<String, Object> menu = new HashMap<>();
						menu.put("xtype", "menu");
						menu.put("items", new LinkedList<HashMap<String, Object>>());
						// SYS entries become plain buttons carrying a default page; other top
						// entries become split buttons whose menu items list the second pass
						// fills.
						if ("SYS".equals(ss.getSsSubject())) {
							m.put("xtype", "button");
							m.put("defalutPage", getDefalutPage(ss, map));
						} else {
							m.put("xtype", "splitbutton");
							m.put("menu", menu);
						}
						result.add(m);
						syses.put(ss.getSsId().toUpperCase(), m);
					}
				}
				for (SubSystem ss : list) {
					if (!isTop(ss)) {
						HashMap<String, Object> m = new HashMap<String, Object>();
						HashMap<String, Object> sys = syses.get(ss
								.getSsSubject().toUpperCase());
						// For admins, a child whose subject matches no top entry is skipped
						// without logging.
						if (sys == null)
							continue;
						InternationalMsg internationalMsg = internationalMap.get(ss.getSsId());
						if(internationalMsg!=null&&StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
						m.put("text", internationalMsg.getMessageEnContent());
						}else{
							m.put("text", ss.getSsName());
						}
						m.put("id", ss.getSsId());
						m.put("outerUrl",
								StringUtil.makeTruthString(ss.getSsOuterUrl(),
										map));
						m.put("defalutPage", getDefalutPage(ss, map));
						m.put("iconCls", ss.getSsIcon());
						m.put("ssShowType", ss.getSsShowType());
						m.put("ssUrlExt", ss.getSsUrlExt());
						((List<HashMap<String, Object>>) ((HashMap<String, Object>) sys
								.get("menu")).get("items")).add(m);
						sys.remove("disabled");
					}
				}
			} else {
				for (SubSystem ss : list) {
					if (ssIdByUserIdWithGroup.contains(ss.getSsId())) {
						if (isTop(ss)) {
							HashMap<String, Object> m = new HashMap<String, Object>();
							m.put("id", ss.getSsId());
							InternationalMsg internationalMsg = internationalMap.get(ss.getSsId());
							if(internationalMsg!=null&&StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
							m.put("text", internationalMsg.getMessageEnContent());
							}else{
								m.put("text", ss.getSsName());
							}
							m.put("iconCls", "icon-"+ss.getSsIcon());
							m.put("outerUrl",
									StringUtil.makeTruthString(
											ss.getSsOuterUrl(), map));
							m.put("ssShowType", ss.getSsShowType());
							m.put("ssUrlExt", ss.getSsUrlExt());
							HashMap menu = new HashMap();
							menu.put("xtype", "menu");
							menu.put("items",
									new LinkedList<HashMap<String, Object>>());
							if ("SYS".equals(ss.getSsSubject())) {
								m.put("xtype", "button");
								m.put("defalutPage", getDefalutPage(ss, map));
							} else {
								m.put("xtype", "splitbutton");
								m.put("menu", menu);
							}
							// Non-admin top entries start disabled. A SYS entry is enabled when
							// the second pass meets it again, and a group stays disabled unless at
							// least one granted child is attached to it.
							m.put("disabled", "true");
							result.add(m);
							syses.put(ss.getSsId().toUpperCase(), m);
						}
					}
				}
				for (SubSystem ss : list) {
					if (ssIdByUserIdWithGroup.contains(ss.getSsId())) {
						if (!isTop(ss)) {
							HashMap<String, Object> m = new HashMap<String, Object>();
							InternationalMsg internationalMsg = internationalMap.get(ss.getSsId());
							if(internationalMsg!=null&&StringUtil.isNotBlank(language)&&language.indexOf("en")>-1){
							m.put("text", internationalMsg.getMessageEnContent());
							}else{
								m.put("text", ss.getSsName());
							}
							m.put("id", ss.getSsId());
							m.put("outerUrl",
									StringUtil.makeTruthString(
											ss.getSsOuterUrl(), map));
							m.put("defalutPage", getDefalutPage(ss, map));
							m.put("ssShowType", ss.getSsShowType());
							m.put("ssUrlExt", ss.getSsUrlExt());
							m.put("iconCls", ss.getSsIcon());
							HashMap<String, Object> sys = syses.get(ss
									.getSsSubject().toUpperCase());
							// Unlike the admin pass, a child whose parent is missing is logged
							// with its subject before being skipped.
							if (null == sys) {
								logger.error("子系统 【"
										+ ss.getSsSubject().toUpperCase()
										+ "】 不存在！");
								continue;
							}
							((List<HashMap<String, Object>>) ((HashMap<String, Object>) sys
									.get("menu")).get("items")).add(m);
							sys.remove("disabled");
						} else {
							// Granted SYS entries enable themselves here; groups are left for
							// their children to enable.
							if (!isGroup(ss)) {
								// syses is keyed by the upper-cased ssId
								HashMap<String, Object> sys = syses.get(ss
										.getSsId().toUpperCase());
								if (sys != null) {
									sys.remove("disabled");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("initSubSystem(HttpServletRequest) ", e);
		}
		return result;
	}

	/**
	 * The subject comparison is case-sensitive, while parent lookups in getMySubsystemList
	 * upper-case both sides.
	 */
	private boolean isTop(SubSystem ss) {
		return "SYS".equals(ss.getSsSubject()) || "GROUP".equals(ss.getSsSubject());
	}

	private boolean isGroup(SubSystem ss) {
		return "GROUP".equals(ss.getSsSubject());
	}

	/**
	 * Without a configured default page, this links to about.do under the outer URL, or under the
	 * web app name when the outer URL is empty, with the name and id encrypted as query
	 * parameters: outer URL "app" gives "app/about.do?ssName=…&ssId=…". An HTTP default page is
	 * used after placeholder filling. A relative one is used bare when there is no outer URL, else
	 * appended to the filled outer URL after makeWebAppName. Every branch passes through
	 * getSsoUrl.
	 */
	private String getDefalutPage(SubSystem ss, Map<String, String> map) {
		String ssOuterUrl = ss.getSsOuterUrl();
		if (StringUtil.isEmpty(ss.getSsDeafultPage())) {
			if (StringUtil.isEmpty(ssOuterUrl))
				ssOuterUrl = JesContextLoaderListener.getWebAppName();
			else
				ssOuterUrl = StringUtil.makeTruthString(ssOuterUrl, map);
			return this.menuInfoService.getSsoUrl(ssOuterUrl + "/"
					+ "about.do" + "?ssName="
					+ EncryptUtil.encrypt(ss.getSsName()) + "&ssId="
					+ EncryptUtil.encrypt(ss.getSsId()));
		} else {
			if (UrlHelper.isHttpCallUrl(ss.getSsDeafultPage())) {
				return this.menuInfoService.getSsoUrl(StringUtil
						.makeTruthString(ss.getSsDeafultPage(), map));
			} else if (StringUtil.isEmpty(ssOuterUrl)) {
				return this.menuInfoService.getSsoUrl(ss.getSsDeafultPage());
			} else {
				ssOuterUrl = StringUtil.makeTruthString(ssOuterUrl, map);

				String ssDeafultPage = StringUtil.makeWebAppName(ss
						.getSsDeafultPage());
				return this.menuInfoService.getSsoUrl(ssOuterUrl
						.concat(ssDeafultPage));
			}

		}

	}
}
