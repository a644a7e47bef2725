/*
 * Backs a data-history screen: one endpoint renders its script from a classpath template seeded
 * with the subsystem id, and the ajax endpoints feed it history rows with a count, the user's
 * templates, the institution authority tree and a template's key columns. Each data endpoint hands
 * off to a service or a direct JDBC query and returns the result for JSON serialization.
 */
package jes.ioc.web.c.subsystems;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.DataHistory;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesDataHistoryService;
import jes.utils.MapUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class JesDataHistoryController {
	private final static Logger logger=Logger.getLogger(JesDataHistoryController.class);

	@Autowired
	private JesDataHistoryService jesDataHistoryService;
	@Autowired
	private InstTreeService instTreeService;
	
	@RequestMapping(value="dataHistory.do",params="f=*.DH0101")
	public String dataHistory(ModelMap model,@RequestParam("ssId") String ssId){
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("ssId", ssId);
		// ssId is the only value the template receives; the merged text goes into the model as
		// content for the nojsp view.
		model.put("content", TextTemplateUtil.mergingByClassPath("/vm/pub/jesDataHistory.js",map));
		return "nojsp";
	}
	
	@RequestMapping(value="getDataHistory.ajax",params="f=*.DH0101")
	public @ResponseBody Object getDataHistory(
			@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam Map<String,String> params){
		Map<String,Object> map=new HashMap<String,Object>();
		// Count and page come from two separate service calls on the same parameter map, which
		// still holds start and limit, so count covers every match while datas is just the
		// requested page.
		int count=jesDataHistoryService.getDataHistoryCount(params);
		List<DataHistory> datas=
				jesDataHistoryService.getDataHistory(start, limit, params);
		map.put("count", count);
		map.put("datas", datas);
		return map;
	}
	@RequestMapping(value="getDataHistoryTemplates.ajax",params="f=*.DH0101")
	public @ResponseBody Object getDataHistoryTemplates(@RequestParam("ssId") String ssId){
		// Templates are looked up for the given subsystem together with the current logged-in
		// user.
		return jesDataHistoryService.getTemplates(ssId, LoginManager.getUserId());
	}
	/**
	 * 机构权限树
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getInstAuthTree.ajax",params="f=*.DH0101")
	public TreeModel getInstAuthTree(
			@RequestParam("ssId") String ssId){
		return instTreeService.makeAuthorityTree(ssId);	
	}
	//模板pk
	@ResponseBody
	@RequestMapping(value="getTemplatePk.ajax",params="f=*.DH0101")
	public Object getTemplatePk(@RequestParam Map<String,String> params){
		Map<String,Object> map=new HashMap<String,Object>();
		// Each row is a TEMPLATE_ID, COLUMN_ID, COLUMN_NAME map for a column flagged
		// BUSINESS_KEY='Y'; a template with no flagged column yields an empty list before the
		// fixed entries below.
		List<Map<String,Object>> list=JdbcSupportDAO.getJdbcTemplate()
				.queryForList("select TEMPLATE_ID,COLUMN_ID,COLUMN_NAME from dis_template_column where template_id=? and BUSINESS_KEY='Y'",
						new Object[]{params.get("templateId")});
		// Two fixed entries for the data-date and bank-id columns of DISTASK_BOX_MAIN_INFO are
		// appended after the queried keys on every call, each built as a LinkedHashMap so its keys
		// keep the query rows' order.
		list.add(MapUtil.mapAnything(new LinkedHashMap(), new Object[]{
						"TEMPLATE_ID","DISTASK_BOX_MAIN_INFO",
						"COLUMN_ID","DIS_DATA_DATE",
						"COLUMN_NAME","数据日期"
					}));
		list.add(MapUtil.mapAnything(new LinkedHashMap(), new Object[]{
				"TEMPLATE_ID","DISTASK_BOX_MAIN_INFO",
				"COLUMN_ID","DIS_BANK_ID",
				"COLUMN_NAME","数据机构"
			}));
		map.put("datas", list);
		return map;
	}
	
}
