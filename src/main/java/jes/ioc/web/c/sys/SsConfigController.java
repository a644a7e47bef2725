/*
 * Builds and saves the per-subsystem configuration form. initSsConfig loads the subsystem's config
 * items, sorts them by group, and turns each group into a collapsible column panel of field and
 * button configs. These are serialised to JSON and merged into a script template. save turns every
 * posted parameter except f and ssId into an item id and value pair, hands them to the service,
 * then reinitialises the system configuration. getPreNum supplies the leading group number that
 * drives the sort order.
 */
package jes.ioc.web.c.sys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.s.sys.SsConfigService;
import jes.pub.entity.InternationalMsg;
import jes.pub.entity.SubSystemConfig;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.s.InternationalService;
import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import org.apache.commons.lang.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统参数配置管理
 * 
 */
@Controller
public class SsConfigController {

	private static final Logger logger = Logger.getLogger(SsConfigController.class);
	@Autowired
	private SsConfigService ssConfigService;
	@Autowired
	private SystemConfigDAO systemConfigDAO;
	@Autowired
	private InternationalService internationalService;

	/**
	 * 打开系统配置页面
	 */
	@RequestMapping(value = "ssConfig.do", params = { "f=*.0001" })
	public String gotoPage(ModelMap mm, @RequestParam("ssId") String ssId) {
		// The form definition is built first and passed to the template as ssConfig along with
		// ssId.
		String ssConfig = initSsConfig(ssId);
		mm.put(
				"jsContent",
				TextTemplateUtil.mergingByClassPath("vm/pub/ssConfig.vm",
						new EasyMap().putValue("ssId", ssId).putValue("ssConfig", ssConfig)));
		return "nojsp4jsDownload";
	}

	/**
	 * 修改配置
	 */
	@ResponseBody
	@RequestMapping(value = "saveSsConfig.ajax", params = { "f=*.0001.add" })
	public Object save(@RequestParam Map<String, String> map) {
		Map<String, Object> m = new HashMap<String, Object>();
		String ssId = map.get("ssId");
		try {
			List<SubSystemConfig> list = new ArrayList<SubSystemConfig>();
			// Every other parameter becomes one item, so any extra parameter name is also sent on
			// as an item id. A request without ssId gives items with a null ssId.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				if ("f".equals(key) || "ssId".equals(key))
					continue;
				SubSystemConfig sc = new SubSystemConfig();
				sc.setSsId(ssId);
				sc.setItemId(key);
				sc.setItemValue(entry.getValue());
				list.add(sc);
			}
			ssConfigService.changeSystemConfig(list);
			// Runs only after the change succeeds; an exception from either step goes to the
			// failure reply instead.
			systemConfigDAO.initJesConfig();
			m.put("success",
					MessagesSupport.getMessage("jes.web.c.sys.SsConfigController.pzcg", null, "此次配置修改成功", null));
			return m;
		} catch (Exception e) {
			logger.error(
					MessagesSupport.getMessage("jes.web.c.sys.SsConfigController.pzsb", null, "此次配置修改失败", null), e);
			// The cause, when present, is reported instead of the wrapping exception, and is
			// appended to the localised failure text.
			String errStr = e.getCause() != null ? e.getCause().toString() : e.toString();
			m.put("failure",
					MessagesSupport.getMessage("jes.web.c.sys.SsConfigController.pzsb", null, "此次配置修改失败", null)
							+ errStr);
			return m;
		}
	}

	/**
	 * 生成说明padding
	 */
	private Map<String, Object> createDesc(SubSystemConfig sc) {
		Map<String, Object> m = new HashMap<String, Object>();
		// A full-width label holding the item description, used for descbox rows in place of a
		// field and button.
		m.put("columnWidth", "1");
		m.put("xtype", "label");
		m.put("margin", "5 10 0 10");
		m.put("text", sc.getItemDesc());
		return m;
	}

	/**
	 * 生成项目padding
	 */
	private Map<String, Object> createItem(SubSystemConfig sc, String ssId) {
		// Language and translations are fetched again for every item rendered.
		String language = LoginManager.getLogin().getLocaleLanguage(); // 获取当前用户语种
		Map<String, InternationalMsg> internationalMap = internationalService.getInternationalMap(ssId,
				"SS_CONFIG");

		Map<String, Object> m = new HashMap<String, Object>();
		// In the column layout the field takes .8 of the width and its button .08.
		m.put("columnWidth", ".8");
		m.put("labelWidth", 200);
		m.put("labelAlign", "right");
		m.put("name", sc.getItemId());
		InternationalMsg internationalMsg = internationalMap.get(sc.getItemId());
		// The English text is used when a translation exists and the locale language contains en
		// anywhere, e.g. en_US; otherwise the item's own name is used.
		if (internationalMsg != null && StringUtil.isNotBlank(language) && language.indexOf("en") > -1) {
			m.put("fieldLabel", internationalMsg.getMessageEnContent());
		} else {
			m.put("fieldLabel", sc.getItemName());
		}
		m.put("margin", "5 2 0 0");
		// intbox stands outside the else-if chain below, and no later branch matches it. A type
		// matching none of the branches gets no xtype or value.
		if ("intbox".equals(sc.getItemType())) {
			m.put("xtype", "numberfield");
			m.put("value", sc.getItemValue());
		}
		if ("decimalbox".equals(sc.getItemType())) {
			m.put("xtype", "numberfield");
			m.put("value", sc.getItemValue());
			m.put("allowDecimals", true);
			m.put("decimalPrecision", sc.getItemTypeArguments());
		} else if ("combox".equals(sc.getItemType())) {
			m.put("xtype", "radiogroup");
			m.put("columns", 5);
			LinkedList<HashMap<String, Object>> inlist = new LinkedList<HashMap<String, Object>>();
			String itemTypeArguments = sc.getItemTypeArguments();
			// Arguments are key:label pairs separated by commas, e.g. Y:Yes,N:No gives two radios,
			// and the one whose key equals the current value is checked. A pair without a colon
			// makes keyLabel[1] throw.
			String[] options = itemTypeArguments.split(",");
			for (String s : options) {
				HashMap<String, Object> radioItem = new HashMap<String, Object>();
				String[] keyLabel = s.split(":");
				if (keyLabel[0].equals(sc.getItemValue())) {
					radioItem.put("checked", "true");
				}
				radioItem.put("name", sc.getItemId());
				radioItem.put("boxLabel", keyLabel[1]);
				radioItem.put("inputValue", keyLabel[0]);
				inlist.add(radioItem);
			}
			m.put("items", inlist);
		} else if ("combobox".equals(sc.getItemType())) {
			m.put("xtype", "combobox");
			m.put("editable", false);
			String s = sc.getItemTypeArguments();
			String[] options = s.split(",");
			// Uses the same key:label format, stored as rows of key and label. An empty stored
			// value falls back to the item's default value.
			String[][] store = new String[options.length][2];
			for (int i = 0; i < options.length; i++) {
				String[] keyLabel = options[i].split(":");
				for (int q = 0; q < 2; q++) {
					store[i][q] = keyLabel[q];
				}
			}
			m.put("store", store);
			m.put("value", StringUtil.isEmpty(sc.getItemValue()) ? sc.getItemDefaultValue() : sc.getItemValue());
		} else if ("readonly".equals(sc.getItemType())) {
			m.put("xtype", "displayfield");
			m.put("value", sc.getItemValue());
		} else if ("textbox".equals(sc.getItemType())) {
			m.put("xtype", "textareafield");
			m.put("value", sc.getItemValue());
			m.put("height", 22);
		} else if ("passwordbox".equals(sc.getItemType())) {
			m.put("xtype", "textfield");
			m.put("value", sc.getItemValue());
			m.put("inputType", "password");
			m.put("height", 20);
		}
		return m;
	}

	/**
	 * 生成按钮padding
	 */
	private Map<String, Object> createBtn(SubSystemConfig sc, String ssId) {
		String language = LoginManager.getLogin().getLocaleLanguage(); // 获取当前用户语种
		Map<String, InternationalMsg> internationalMap = internationalService.getInternationalMap(ssId,
				"SS_CONFIG");
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("xtype", "button");
		m.put("name", "descBtn");
		m.put("text",
				MessagesSupport.getMessage("jes.web.c.sys.SsConfigController.sm", null, "说明", null));
		m.put("columnWidth", ".08");
		m.put("margin", "5 0 0 0");
		// The button's desc holds the item id, a line break, then the description, or the item
		// name when the description is blank.
		m.put("desc",
				sc.getItemId() + ":\n" + (StringUtil.isBlank(sc.getItemDesc()) ? sc.getItemName() : sc.getItemDesc()));

		// 增加对国际化的支持
		InternationalMsg internationalMsg = internationalMap.get(sc.getItemId());
		// Uses the same translation rule as the field label, here for the button title.
		if (internationalMsg != null && StringUtil.isNotBlank(language) && language.indexOf("en") > -1) {
			m.put("title", internationalMsg.getMessageEnContent());
		} else {
			m.put("title", sc.getItemName());
		}

		return m;
	}

	/**
	 * 初始化配置项，取出所有配置值
	 */
	private String initSsConfig(String ssId) {
		List<Map<String, Object>> result = new LinkedList<Map<String, Object>>();
		List<SubSystemConfig> list = this.ssConfigService.listSystemConfig(ssId);
		// Starts as one space so the first item opens a panel, unless its group is itself one
		// space. The null check below skips items until a panel exists.
		String currentName = " ";
		List<Map<String, Object>> itemslist = null;
		// 为了让同组的配置项排在一起，加了这句话
		Collections.sort(list, new Comparator<SubSystemConfig>() {
			@Override
			public int compare(SubSystemConfig o1, SubSystemConfig o2) {
				// Groups are ordered by their leading number after any pro. prefix is removed.
				// Numbered groups come before unnumbered ones, and unnumbered ones are ordered by
				// full group name. E.g. x, pro.10a, 2b sorts as 2b, pro.10a, x.
				String order1 = null, order2 = null;
				if (o1.getItemGroup().startsWith("pro.")) {
					order1 = SsConfigController.getPreNum(o1.getItemGroup().substring(4));
				} else {
					order1 = SsConfigController.getPreNum(o1.getItemGroup());
				}
				if (o2.getItemGroup().startsWith("pro.")) {
					order2 = SsConfigController.getPreNum(o2.getItemGroup().substring(4));
				} else {
					order2 = SsConfigController.getPreNum(o2.getItemGroup());
				}
				if (!StringUtils.isBlank(order1) && !StringUtils.isBlank(order2)) {
					return Integer.parseInt(order1) - Integer.parseInt(order2);
				} else if (StringUtils.isBlank(order1) && StringUtils.isBlank(order2)) { // 无序号分组比较
					return o1.getItemGroup().compareTo(o2.getItemGroup());
				} else {
					if (StringUtils.isBlank(order1)) {
						return 1;
					} else {
						return -1;
					}
				}
			}
		});
		for (SubSystemConfig sc : list) {
			// A new panel starts whenever the group changes, so grouping relies on the sort above
			// keeping each group's items adjacent.
			if (!currentName.equals(sc.getItemGroup())) {
				itemslist = new LinkedList<Map<String, Object>>();
				Map<String, Object> panelmap = new HashMap<String, Object>();
				panelmap.put("items", itemslist);
				result.add(panelmap);
				currentName = sc.getItemGroup();

				panelmap.put("xtype", "panel");
				panelmap.put("title", currentName);
				panelmap.put("layout", "column");
				panelmap.put("frame", true);
				panelmap.put("collapsible", true);

				// pro. groups start collapsed and show their title without the prefix.
				if (currentName.startsWith("pro.")) {
					panelmap.put("collapsed", true);
					panelmap.put("title", currentName.substring(4));
				}
			}
			if (null != itemslist) {
				if ("descbox".equals(sc.getItemType())) {
					itemslist.add(createDesc(sc));
				} else {
					// Each ordinary item adds two entries to the panel: its field, then its
					// button.
					itemslist.add(createItem(sc, ssId));
					itemslist.add(createBtn(sc, ssId));
				}
			}
		}

		// The panel list is serialised to JSON and passed through string2Unicode before it goes
		// into the script template.
		return StringUtil.string2Unicode(StringUtil.jsonFromObject(result));
	}

	/**
	 * Returns the run of leading digits, or an empty string when the text is empty or starts with
	 * a non-digit. E.g. for 12ab the loop stops at a with index 2, giving 12. For 123 the last
	 * digit sets index 3, giving 123. a1 gives an empty string.
	 */
	public static String getPreNum(String regular) {
		// 取出前缀数字
		int index = 0;
		for (int i = 0; i < regular.length(); i++) {
			char c = regular.charAt(i);
			if (!Character.isDigit(c)) {
				index = i;
				break;
			} else {
				if (i == regular.length() - 1) {
					index = i + 1;
				} else {
					index = i;
				}
			}

		}
		return regular.substring(0, index);
	}

}
