/*
 * Renders the "my tasks" pages for the logged-in user by merging classpath templates into script
 * text, which is either put in a model for a view or written straight to the response. Before
 * merging, the request parameter map is extended with the session's user and institution ids, and
 * the institution name is resolved from a cached bank lookup with fixed text as fallback.
 * makeParams does this shared setup plus the panel list for both task-view endpoints.
 */
package jes.ioc.web.c.subsystems;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.MyTasksService;
import jes.utils.StringUtil;
import org.apache.commons.lang.StringUtils;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MyTasksController {

	@Autowired
	private InstMapper instMapper;
	@Autowired
	private MyTasksService myTasksService;
	
	//我的任务第一次进入
	@RequestMapping(value="toTasks.do",params={"f=*.BSYS.0302"})
	public String toTasksPage(ModelMap modelMap, @RequestParam Map<String,String> conditionMap){
		Map<String,Object> map=new HashMap<String,Object>();
		String userId=LoginManager.getLogin().getUserId();
		String instId=LoginManager.getLogin().getInstId();
		String ssId=conditionMap.get("ssId");
		
		// These writes go into the request's own parameter map, which the template receives whole
		// as conditionMap, so any userId or instId sent by the client is replaced by the
		// session's.
		conditionMap.put("userId",userId);
		conditionMap.put("instId",instId);
		
		map.put("ssId",ssId);
		map.put("instId",instId);
		map.put("conditionMap",conditionMap);
		if (!StringUtil.isEmpty(LoginManager.getLogin().getInstId())){
			try {
				// Any exception here, including a null entry for an id missing from the cache,
				// falls back to the message text; with an empty institution id instName is not set
				// at all.
				map.put("instName", Login.getCachedBank(instMapper).get(instId).getInstName());
			} catch(Exception e){
				map.put("instName", MessagesSupport.getMessage("jes-api.web.c.subsystems.MyTasksController.ssjg",null,"所属机构",null));
			}
		}
		map.put("userId", userId);
		map.put("panelLayout",false);
		
		modelMap.put("content", TextTemplateUtil.mergingByClassPath("/vm/pub/toTasks.js",map));
		return "nojsp";
	}
	
	@ResponseBody
	@RequestMapping(value="toTasksView.do",params={"f=*.BSYS.0302"})
	public String toTasksViewPage(ModelMap modelMap, @RequestParam Map<String,String> conditionMap){
		Map<String,Object> map=makeParams(conditionMap);
		// With @ResponseBody the merged script is itself the response body, not a view name.
		return TextTemplateUtil.mergingByClassPath("vm/pub/toTasksView.js", map);
	}
	@RequestMapping("toTasksView2.ajax")
	public void toTasksViewPage2(@RequestParam Map<String,String> conditionMap, HttpServletResponse response){
		Map<String,Object> map=makeParams(conditionMap);
		try {
			response.getWriter().print(TextTemplateUtil.mergingByClassPath("vm/pub/toTasksView2.js", map));
		} catch (IOException e) {
			// An IOException from the writer is only printed, so the client receives whatever was
			// written before it, possibly nothing.
			e.printStackTrace();
		}
	}
	
	//我的任务首页
	@RequestMapping(value="getMyTaskTotalInfo.ajax",params={"f=BSYS.MYTASK"})
	public @ResponseBody Map<String,Object> getMyTaskTotalInfo(){
		return myTasksService.getMyTaskTotalInfo();
	}
	
	//我的任务入口,mm 需要传递自己的添加入口
	@RequestMapping("getMyTasks.html")
	public String myTasksView(ModelMap mm,@RequestParam("ssIds") String ssIds){

		// Produces the same page as getMyTasks but is reached without the f parameter condition.
		return getMyTasks(mm, ssIds);
	}
	@RequestMapping(value="getMyTasks.do",params={"f=BSYS.MYTASK"})
	/*
	 * 家在用逗号分割(分布在各个部门的各个分系统)
	 */
	public String getMyTasks(ModelMap mm,@RequestParam("ssIds") String ssIds){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("ssIds", myTasksService.getSubSystems(ssIds));
		mm.put("jsContent", TextTemplateUtil.mergingByClassPath("vm/pub/myTasks.js",map));
		// This page puts its script under jsContent and returns the nojsp4js view, unlike the
		// content and nojsp pair used above.
		return "nojsp4js";
	}
	
	
	//私有方法
	private Map<String,Object> makeParams(Map<String,String> conditionMap){
		Map<String,Object> map=new HashMap<String,Object>();
		
		String userId=LoginManager.getLogin().getUserId();
		String instId=LoginManager.getLogin().getInstId();
		String pageSize=conditionMap.get("pageSize");
		
		// A missing or empty pageSize becomes "20" before the panel query reads conditionMap.
		if(StringUtils.isEmpty(pageSize)){
			conditionMap.put("pageSize","20");
		}
		conditionMap.put("userId",userId);
		conditionMap.put("instId",instId);
		
		map.put("ssId",conditionMap.get("ssId"));
		map.put("instId",instId);
		if (!StringUtil.isEmpty(LoginManager.getLogin().getInstId())){
			try {
				map.put("instName", Login.getCachedBank(instMapper).get(instId).getInstName());
			} catch(Exception e){
				// Fixed fallback text here rather than the message lookup used in toTasksPage.
				map.put("instName", "所属机构");
			}
		}
		map.put("userId", userId);
		//foreach 多个panel
		List<Map<String,Object>> panelList=myTasksService.getMyTasksPanelList(conditionMap);
		map.put("panelList",panelList);
		return map;
	}
	public static void main(String[] args) {
		// Prints 3: the escaped pattern matches a literal pipe, so "a|b|c" splits into three
		// parts.
		System.out.println("a|b|c".split("\\|").length);
	}
}
