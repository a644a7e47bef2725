/*
 * Serves a review screen for changes recorded as EyesLog entries, along with the actions that
 * approve or reject them. The view handler merges request values into a script template and hands
 * the result to the "nojsp4js" view under the jsContent key. The query handler returns a page of
 * rows plus a total count for the same conditions. The pass and reject handlers forward a JSON
 * list of entries to EyesLogService, together with the isProcessChange flag converted to a
 * boolean.
 */
package jes.ioc.web.c.subsystems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.EyesLog;
import jes.pub.model.ResultMsg;
import jes.subsystem.s.EyesLogService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 四眼审批日志管理控制器.
 */

@Controller
public class EyesLogManagerController {

    @Autowired
    private EyesLogService eyesLogService;

    /**
     * 返回四眼审批页面.
     */
    @RequestMapping(value = "EyesLogView.do", params = "f=*.4444")
    public String gotoGridPage(ModelMap mm, @RequestParam("ssId") String ssId,
            @RequestParam(value = "isProcessChange", defaultValue = "Y") String isProcessChange,
            @RequestParam(value = "title", defaultValue = "四眼审批") String title, @RequestParam(value = "operType", defaultValue = "") String operType,
            @RequestParam(value = "authFlag", defaultValue = "N") String authFlag) {
        // The title entry comes from the message lookup, not from the title request parameter.
        Map<String, String> map = new HashMap<String, String>();
        map.put("ssId", ssId);
        map.put("isProcessChange", isProcessChange);
        map.put("title", MessagesSupport.getMessage("jes.subsystem.s.EyesLogManagerController.sysp", null, "四眼审批", null));
        map.put("operType", operType);
        map.put("authFlag", authFlag);
        mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/pub/eyeslog.js", map));
        return "nojsp4js";
    }

    /**
     * 查询四眼审批日志表.
     */

    @ResponseBody
    @RequestMapping(value = "queryEyesLogs.ajax", params = "f=*.4444")
    public HashMap<String, Object> queryEyesLogs(@RequestParam("start") int start, @RequestParam("limit") int limit,
            @RequestParam Map<String, String> conditionMap) {

        // conditionMap receives every request parameter, so start and limit sit in it alongside
        // the filter fields; the same map drives both the page query and the count, keeping total
        // in step with the filters.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("eyes", eyesLogService.queryEyesLogs(start, limit, conditionMap));
        map.put("total", eyesLogService.queryEyesLogCount(conditionMap));
        return map;
    }

    /**
     * 四眼审批通过.
     */

    @ResponseBody
    @RequestMapping(value = "passEyesLogs.ajax", params = "f=*.4444")
    public ResultMsg passEyesLogs(@RequestBody List<EyesLog> eyesLogs, @RequestParam(value = "isProcessChange", defaultValue = "Y") String isProcessChange) {
        // The body must be a JSON array of EyesLog objects, and isProcessChange defaults to "Y"
        // before StringUtil.isY converts it; success is returned once the service returns, and
        // exceptions propagate to Spring.
        eyesLogService.eyesLogPass(eyesLogs, StringUtil.isY(isProcessChange));
        return ResultMsg.getSuccessOnly();
    }

    /**
     * 四眼审批不通过.
     */

    @ResponseBody
    @RequestMapping(value = "notPassEyesLogs.ajax", params = "f=*.4444")
    public ResultMsg notPassEyesLogs(@RequestBody List<EyesLog> eyesLogs, @RequestParam(value = "isProcessChange", defaultValue = "Y") String isProcessChange) {
        eyesLogService.eyesLogNotPass(eyesLogs, StringUtil.isY(isProcessChange));
        return ResultMsg.getSuccessOnly();
    }

    /**
     * Returns the merged content of a classpath script whose path the caller supplies.
     */
    @ResponseBody
    @RequestMapping(value = "getDetailWindow.do", params = "f=*.4444")
    public String getDetailWindow(@RequestParam(value = "jsPath", required = true) String jsPath) {
        // Rejects any path containing ".." or not ending in ".js", so "vm/pub/a.js" passes while
        // "vm/../x.js" or "vm/pub/a.vm" throw IllegalArgumentException before the template lookup.
        if (jsPath.contains("..") || !jsPath.endsWith(".js")) {
            throw new IllegalArgumentException("Invalid jsPath");
        }
        return TextTemplateUtil.mergingByClassPath(jsPath);
    }

}
