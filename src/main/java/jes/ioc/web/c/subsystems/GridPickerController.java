/*
 * Serves a grid whose query text is kept in the database: itemTypeArg picks a stored statement,
 * JdbcUtil counts all its rows and wraps it for the configured database type, and the reply pairs
 * that count with the page starting at start and holding up to limit rows.
 */
package jes.ioc.web.c.subsystems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.JdbcUtil;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Loads the SQL stored in jes_value_stack under itemTypeArg and returns one page of its rows.
 */
@Controller
public class GridPickerController {

	@ResponseBody
	@RequestMapping("getGridPickerDatas.ajax")
	public Map<String, Object> disGridPicker(
			@RequestParam("start") int start, 
			@RequestParam("limit") int limit,
			@RequestParam Map<String, String> params){
		Map<String, Object> result = new HashMap<String, Object>();
		
		// queryForObject throws when no row, or more than one, matches itemTypeArg, so an unknown
		// id fails the request instead of returning an empty grid.
		String sql = JdbcSupportDAO.getJdbcTemplate().queryForObject("SELECT VS_INFO FROM jes_value_stack WHERE VS_ID = ?", new Object[]{params.get("itemTypeArg")}, String.class);
		
		long total = JdbcUtil.getCount(sql,JdbcSupportDAO.getJdbcTemplate());
		List<Map<String,Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, start, limit));
		result.put("total", total);
		result.put("datas", datas);
		return result;
	}
}
