/*
 * Runs a SQL query stored as a script for a resource and subsystem, and returns its rows. The
 * request's own parameters serve as named SQL parameters. The result map carries data on success
 * or errMsg on failure.
 */
package jes.ioc.web.c.sys;

import httl.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesScriptService;
import jes.utils.JdbcUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * JES_SCRIPT查询
 */
@Controller
public class JesScriptController {

	private static final Logger logger = Logger.getLogger(JesScriptController.class);
	/**
	 * Purpose key used to look up the data-list SQL among a resource's scripts.
	 */
	public static final String JES_DATA_LIST_FOR_WHAT = "JES_DATA_LIST";
	@Autowired
	private JesScriptService jesScriptService;

	@RequestMapping(value = "getDataListBySrciptResId.ajax", params = { "f=*.0501" })
	@ResponseBody
	public Object getDataListBySrciptResId(@RequestParam("ssId") final String ssId, @RequestParam("resId") final String resId,
			@RequestParam final Map<String, Object> requestMap) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
			String sql = jesScriptService.getScriptContent(resId, ssId, JES_DATA_LIST_FOR_WHAT);
			// A blank or missing script yields an empty data list rather than an error; only the
			// log records the miss.
			if (StringUtils.isNotBlank(sql)) {
				// Every request parameter, including ssId, resId and f, is offered to the SQL as a
				// named parameter.
				r = JdbcUtil.selectByNameParas(JdbcSupportDAO.getJdbcTemplate(), sql, requestMap);
			} else {
				logger.info("通过在JES_SCRIPT中定义SQL获取数据失败：JES_SCRIPT中未找到对应数据，ssId=" + ssId + ",forwhat=" + JES_DATA_LIST_FOR_WHAT + ",resId=" + resId);
			}
			result.put("data", r);
		} catch (Exception e) {
			logger.error("getDataListBySrciptResId---" + resId, e);
			result.put("errMsg", e.getMessage());
		}
		return result;
	}
}
