/*
 * Serves the system-configuration page and its AJAX actions. On each request to this controller,
 * initSystemConfig runs first: it loads every config item, sorts the items by the digit in their
 * group name, and wraps each item into an ExtJS-style field description built by scToMap. It then
 * places those fields in one panel per group and exposes the unicode-escaped JSON as the
 * "systemConfig" model attribute. save and updateLisence write changes through the service and
 * then reload the runtime configuration through SystemConfigDAO.
 */
package jes.ioc.web.c.sys;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.entity.sys.SystemConfig;
import jes.ioc.s.sys.SystemConfigService;
import jes.pub.entity.InternationalMsg;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.License;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.sm234.method.UnicodeUtils;
import jes.subsystem.s.InternationalService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import org.apache.commons.lang.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 系统配置维护.
 */
@Controller
public class SystemConfigController {
    private final static Logger logger = Logger
            .getLogger(SystemConfigController.class);
    @Autowired
    private SystemConfigService systemConfigService;
    
    @Autowired
    private SystemConfigDAO systemConfigDAO;
    
    @Autowired
    private InternationalService internationalService;

    /**
     * 查看系统配置.
     * 
     * @return
     */
    @RequestMapping(value = "systemConfig.do", params = { "f=BSYS.0101" }, method = RequestMethod.GET)
    public String viewSystemConfig(ModelMap map) {
        // The service fills the model first, so the Velocity template merged on the next line can
        // read that data together with the "systemConfig" attribute.
        systemConfigService.setDataInfo(map);
        map.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/pub/systemConfig.vm", map));
        return "nojsp4jsDownload";
    }

    /**
     * 保存系统配置.
     * @param request 请求
     * @return 保存结果.
     */
    @RequestMapping(value = "systemConfig.ajax", params = { "f=BSYS.0101" }, method = RequestMethod.POST)
    @ResponseBody
    public Object save(HttpServletRequest request) {
        // Each request parameter is treated as a config item id, and only the first value of a
        // multi-valued parameter is stored.
        Map<String, String[]> map = request.getParameterMap();
        Set<String> set = map.keySet();
        Iterator<String> i = set.iterator();
        while (i.hasNext()) {
            String key = i.next();
            systemConfigService.changeSystemConfig(key, map.get(key)[0]);
        }
        try{
            // Reloads the in-memory configuration so that saved values take effect. A failure here
            // is only logged, and the client still receives the success result below.
            systemConfigDAO.initJesConfig();
        }catch (Throwable t) {
            logger.error("changeSystemConfig(String, String)", t);
        }
        return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("jes.web.c.sys.SystemConfigController.bccg", null, "保存成功", null));
    }

    /**
     * 将系统配置转换成Map.
     * 
     * @param sc
     *            系统配置
     * @return Map
     */
    public HashMap<String, Object> scToMap(SystemConfig sc) {
    	// The English label is used only when the login's language contains "en" and a BSYS/CONFIG
    	// translation exists for this item id. Otherwise the item's own name is shown.
    	String language = LoginManager.getLogin().getLocaleLanguage();
    	Map<String, InternationalMsg> internationalMap = internationalService.getInternationalMap("BSYS", "CONFIG");
        HashMap<String, Object> m = new HashMap<String, Object>();

        // The returned container has two columns: the field m (width 0.9) and a "description"
        // button (width 0.08). Because of this, callers always get the wrapper, never the bare
        // field.
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        LinkedList<HashMap<String, Object>> items = new LinkedList<HashMap<String, Object>>();
        HashMap<String, Object> btn = new HashMap<String, Object>();
        returnMap.put("xtype", "fieldcontainer");
        returnMap.put("layout", "column");
        returnMap.put("columnWidth", ".7");
        returnMap.put("items", items);

        items.add(m);

        btn.put("xtype", "button");
        btn.put("text", MessagesSupport.getMessage("jes.web.c.sys.SystemConfigController.sm", null, "说明", null));
        btn.put("name", "descBtn");
        btn.put("columnWidth", "0.08");

        items.add(btn);

        m.put("labelWidth", 160);
        m.put("labelAlign", "right");
        m.put("name", sc.getItemId());
        InternationalMsg internationalMsg = internationalMap.get(sc.getItemId());
        if(internationalMsg != null && StringUtil.isNotBlank(language) && language.indexOf("en")>-1){
        	m.put("fieldLabel", internationalMsg.getMessageEnContent());
        }else{
        	m.put("fieldLabel", sc.getItemName());
        }
        
        m.put("padding", "2 0 0 5");
        m.put("columnWidth", "0.9");

        // 单选发展为vertical形式
        if ("combox".equals(sc.getItemType())
                && sc.getItemTypeArguments().split(",").length < 4) {
            m.put("xtype", "radiogroup");
            m.put("columns", 3);
            m.put("vertical", true);

            String[] options = sc.getItemTypeArguments().split(",");
            LinkedList<HashMap<String, Object>> radioItems = new LinkedList<HashMap<String, Object>>();

            HashMap<String, Object> tempItemMap = null;
            for (String option : options) {
                tempItemMap = new HashMap<String, Object>();
                String[] keyVal = option.split(":");

                tempItemMap.put("boxLabel", keyVal[1]);
                tempItemMap.put("inputValue", keyVal[0]);
                if(StringUtils.isNotBlank(sc.getItemValue()) && sc.getItemValue().equals(keyVal[0])){
                	tempItemMap.put("checked", true);
                }
                tempItemMap.put("name", sc.getItemId());
                radioItems.add(tempItemMap);
            }
            m.put("items", radioItems);
            m
                    .put(
                            "tooltip",
                            sc.getItemId()
                                    + ":\n"
                                    + (StringUtil
                                            .isBlank(sc.getItemDesc()) ? sc
                                            .getItemName() : sc.getItemDesc()));
            // The radio branch sets its own tooltip and returns early, so the shared tooltip code
            // at the end is skipped.
            return returnMap;
        } else if ("intbox".equals(sc.getItemType())) {
            m.put("xtype", "numberfield");
            m.put("value", sc.getItemValue());
        } else if ("combox".equals(sc.getItemType())) {
            m.put("xtype", "combobox");
            m.put("editable", false);
            m.put("columns", 1);
            String s = sc.getItemTypeArguments();
            String[] options = s.split(",");
            // The store is an n-by-2 array of [key, label] pairs. For example, "a:A,b:B,c:C,d:D"
            // becomes [["a","A"],["b","B"],["c","C"],["d","D"]]. Each option needs at least one
            // colon, because two parts are read.
            String[][] store = new String[options.length][2];
            for (int i = 0; i < options.length; i++) {
                String[] keyLabel = options[i].split(":");
                for (int q = 0; q < 2; q++) {
                    store[i][q] = keyLabel[q];
                }
            }
            m.put("store", store);
            // An empty stored value falls back to the item's default value. No other branch uses
            // that fallback.
            m.put("value", StringUtil.isEmpty(sc.getItemValue())?sc.getItemDefaultValue():sc.getItemValue());
        } else if ("readonly".equals(sc.getItemType())) {
            m.put("xtype", "displayfield");
            m.put("value", sc.getItemValue());
        } else if ("textbox".equals(sc.getItemType())) {
            m.put("xtype", "textfield");
            m.put("value", sc.getItemValue());
            m.put("height", 20);
        } else if ("regex".equals(sc.getItemType())) {
            m.put("xtype", "jesregexfield");
            m.put("value", sc.getItemValue());
        }
        else if ("passwordbox".equals(sc.getItemType())) {
            m.put("xtype", "textfield");
            m.put("value", sc.getItemValue());
            m.put("inputType","password");
            m.put("height", 20);
        }

        // The tooltip is "itemId:\n" followed by the description, or by the item name when the
        // description is blank.
        m
                .put(
                        "tooltip",
                        sc.getItemId()
                                + ":\n"
                                + (StringUtil
                                        .isBlank(sc.getItemDesc()) ? sc
                                        .getItemName() : sc.getItemDesc()));

        return returnMap;
    }

    /**
     * 初始化系统数据.
     * 
     * @return
     */
    @ModelAttribute("systemConfig")
    public String initSystemConfig() {

        // 结果
        List<HashMap<String, Object>> result = new LinkedList<HashMap<String, Object>>();

        // 列表
        List<SystemConfig> list = systemConfigService.allSystemConfig();

        // 按分组名的序号排序
        Collections.sort(list, new Comparator<SystemConfig>() {

            // Ordering uses a single digit: the fifth character for "pro." groups and the first
            // character for all others. For example, "pro.2Mail" gives 2 and "1Base" gives 1. Any
            // group whose chosen character is not a digit makes new Integer throw. Groups with the
            // same digit compare equal and keep their relative order, because Collections.sort is
            // stable.
            public int compare(SystemConfig o1, SystemConfig o2) {
                String o1Order = null;
                String o2Order = null;
                if (o1.getItemGroup().startsWith("pro.")) {
                    o1Order = o1.getItemGroup().substring(4, 5);
                } else {
                    o1Order = o1.getItemGroup().substring(0, 1);
                }
                if (o2.getItemGroup().startsWith("pro.")) {
                    o2Order = o2.getItemGroup().substring(4, 5);
                } else {
                    o2Order = o2.getItemGroup().substring(0, 1);
                }
                if (new Integer(o1Order) - new Integer(o2Order) > 0) {
                    return 1;
                } else if (new Integer(o1Order) - new Integer(o2Order) < 0) {
                    return -1;
                }
                return 0;
            }

        });

        // The resulting JSON array therefore starts with a null entry before the panels.
        result.add(null);

        String currentName = " ";
        List<HashMap<String, Object>> itemslist = new LinkedList<HashMap<String, Object>>();
        HashMap<String, Object> panelmap = null;
        for (SystemConfig sc : list) {
            // A new panel starts whenever the group changes between neighbouring items. Items of
            // one group end up in a single panel only if the sort placed them next to each other.
            if (!currentName.equals(sc.getItemGroup())) {
                itemslist = new LinkedList<HashMap<String, Object>>();
                panelmap = new HashMap<String, Object>();

                panelmap.put("items", itemslist);
                result.add(panelmap);

                currentName = sc.getItemGroup();

                panelmap.put("xtype", "panel");
                panelmap.put("title", currentName);
                // "pro." groups are shown collapsed, with the prefix removed from the title. For
                // example, "pro.2Mail" is titled "2Mail".
                if (currentName.startsWith("pro.")) {
                    panelmap.put("collapsed", true);
                    panelmap.put("title", currentName.substring(4));
                }
                panelmap.put("layout", "column");
                panelmap.put("border", 1);
                panelmap.put("frame", true);
                panelmap.put("collapsible", true);
                panelmap.put("autoScroll", true);
            }
            itemslist.add(scToMap(sc));
        }

        // The list is serialized to JSON and then unicode-escaped before it is handed to the view.
        return StringUtil.string2Unicode(StringUtil.jsonFromObject(result));
    }
    
    @RequestMapping(value = "updateLisence.ajax", params = { "f=BSYS.0101" })
    @ResponseBody
    public String updateLisence(@RequestParam("lisenceNum")String lisenceNum){
    	// The license is parsed from the submitted string. If its expiration date is earlier than
    	// today, "error" is returned and nothing is stored.
    	License lisence = License.valueOf(lisenceNum);
    	if(lisence.getExpirationDate().compareTo(DateUtil.getToday())<0){
    		return "error";
    	}
    	systemConfigService.updateLisence(lisenceNum);
    	// The runtime configuration is reloaded so that the new license takes effect without a
    	// restart.
    	systemConfigDAO.initJesConfig();
        return "true";
    }
    
    public static void main(String[] args) {
		// Prints the unicode-escaped form of a sample string. No request handling calls this
		// method.
		System.out.println(UnicodeUtils.string2Unicode("AAA"));
	}
}
