/*
 * Lets a caller see and change which roles are linked to one resource entry within a subsystem.
 * The page handler fetches the currently checked roles from AuthorityService and renders them
 * through the vm/pub/checkRole.vm template, together with the identifying request values. The save
 * handler adds or removes a single role link depending on a flag. It returns a localized text
 * message instead of throwing.
 */
package jes.ioc.web.c.subsystems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 角色权限控制器.
 * 
 */
@Controller
public class AuthorityController {
    private static final Logger logger = Logger.getLogger(AuthorityController.class);

    @Autowired
    private AuthorityService authorityService;

    /**
     * 获取已勾选的角色页面.
     */

    @RequestMapping(value = "getCheckedRolePage.do", params = "f=BSYS.0302")
    @ResponseBody
    public String getCheckedRolePage(@RequestParam("resId") String resId, @RequestParam("resImpId") String resImpId,
            @RequestParam("resImpName") String resImpName, @RequestParam("ssId") String ssId) {
        // The resource, implementation and subsystem ids select the rows; resImpName plays no part
        // in the lookup and is only passed through to the template.
        List<Map<String, Object>> datas = authorityService.getCheckedRole(resId, resImpId, ssId);
        Map<String, Object>       m     = new HashMap<String, Object>();
        m.put("datas", datas);
        m.put("resId", resId);
        m.put("resImpId", resImpId);
        m.put("resImpName", resImpName);
        m.put("ssId", ssId);
        return TextTemplateUtil.mergingByClassPath("vm/pub/checkRole.vm", m);
    }

    /**
     * 保存勾选的角色.
     */

    @RequestMapping(value = "saveCheckedRole.ajax", params = "f=BSYS.0302")
    @ResponseBody
    public String saveCheckedRole(@RequestParam("resId") String resId, @RequestParam("roleId") String roleId,
            @RequestParam("resImpId") String resImpId, @RequestParam("resImpName") String resImpName,
            @RequestParam("ssId") String ssId, @RequestParam("flag") String flag) {
        try {
            // Only the exact string "Y" adds the link; any other value, including "y" or an empty
            // string, deletes it.
            if ("Y".equals(flag)) {
                authorityService.addCheckedRole(resId, roleId, resImpId, resImpName, ssId);
            } else {
                authorityService.deleteCheckedRole(resId, roleId, resImpId, ssId);
            }
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.AuthorityController.czcg", null, "操作成功", null) + "！";
        } catch (Exception e) {
            logger.error("操作失败", e);
            return MessagesSupport.getMessage("jes-api.web.c.subsystems.AuthorityController.czsb", null, "操作失败", null) + ": " + e.getMessage();
        }
    }

}
