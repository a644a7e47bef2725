/*
 * Reads scripts from jes_script, selected by subsystem and purpose (FOR_WHAT), through a cache
 * reached via Login.getBCacheValue. Two cached shapes exist, each under its own key prefix: a
 * RES_ID to SCRIPT_CONTENT map and a RES_ID to full-row map. The single-script getters look a
 * resource id up in one of them. getTaskStatis uses the full-row shape to run stored count queries
 * and group the results for display, and getInstance lets code outside Spring injection reach the
 * bean.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.tools.ObjectBuilder;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

@Service
public class JesScriptService {
	private static final Logger logger = Logger.getLogger(JesScriptService.class);

	/**
	 * On first call the bean is looked up in the current web application context and kept in the
	 * static field, so that first call needs a running web context.
	 */
	public static JesScriptService getInstance() {
		if (null == JesScriptService.jesScriptService) {
			WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
			JesScriptService.jesScriptService = context.getBean(JesScriptService.class);
		}
		return JesScriptService.jesScriptService;
	}

	/**
	 * The result is the same as getScriptContentMap, but a null result is also logged as a warning
	 * naming the ssId and forWhat used.
	 */
	public Map<String, String> getScriptContent4NotNull(final String ssId, final String forWhat) {
		Map<String, String> scriptContent = getScriptContentMap(ssId, forWhat);
		if (scriptContent == null) {
			JesScriptService.logger.warn("数据查询失败或者数据不存在!! ss_id:" + ssId + ",forWhat:" + forWhat);
			return null;
		}
		return scriptContent;
	}
	@SuppressWarnings("unchecked")
	private Map<String, String> getScriptContentMap(final String ssId, final String forWhat) {
		// The cache key joins ssId and forWhat, so each pair has its own entry. A blank ssId also
		// gets its own entry, holding the scripts of all subsystems for that purpose.
		Object o = Login.getBCacheValue("JESSCRIPT_" + ssId + "_" + forWhat, new ObjectBuilder() {
			@Override
			public Object getObject() {
				Map<String, String> scriptContent = new HashMap<String, String>();
				try {
					// 未指定ssId时按FOR_WHAT查询所有子系统的脚本
					scriptContent = StringUtil.isBlank(ssId) ? JdbcSupportDAO.queryForValueMapBy2Column(
							"SELECT RES_ID,SCRIPT_CONTENT FROM jes_script WHERE FOR_WHAT=?", forWhat) : JdbcSupportDAO
							.queryForValueMapBy2Column(
									"SELECT RES_ID,SCRIPT_CONTENT FROM jes_script WHERE SS_ID=? AND FOR_WHAT=?", ssId,
									forWhat);
				} catch (EmptyResultDataAccessException e) {
					// An empty result gives null, and any other query error also gives null after
					// being logged, so callers see a missing script and a failed query alike.
					return null;
				} catch (Exception e) {
					JesScriptService.logger.error("数据查询失败!!", e);
					return null;
				}
				return scriptContent;
			}
		});
		if (o == null) {
			return null;
		}
		return (Map<String, String>) o;
	}

	public Map<String, String> getScriptContentToMap(final String ssId, final String forWhat) {
		Map<String, String> scriptContents = getScriptContentMap(ssId, forWhat);
		if(scriptContents == null){
			return null;
		}
		return scriptContents;
	}
	
	@Deprecated
	public String getScriptContentToString(String resId, final String ssId, final String forWhat) {
		Map<String, String> m = getScriptContentMap(ssId, forWhat);
		if(m==null){return null;}
		return m.get(resId);
	}

	@Deprecated
	public String getScriptContent4NtoNullToString(final String resId, final String ssId, final String forWhat) {
		Map<String, String> scriptContents = getScriptContent4NotNull(ssId, forWhat);
		if(scriptContents==null){return null;}
		return scriptContents.get(resId);
	}
	public String getScriptContent(String resId, final String ssId, final String forWhat) {
		Map<String, String> m = getScriptContentMap(ssId, forWhat);
		if(m==null){return null;}
		return m.get(resId);
	}
	/**
	 * This calls the two-argument overload, so a missing map is logged before null is returned; a
	 * map without resId also gives null, and that case is not logged.
	 */
	public String getScriptContent4NotNull(final String resId, final String ssId, final String forWhat) {
		Map<String, String> scriptContents = getScriptContent4NotNull(ssId, forWhat);
		if(scriptContents==null){return null;}
		return scriptContents.get(resId);
	}
	private static JesScriptService jesScriptService;

	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getScriptMap(final String ssId, final String forWhat) {
		// The prefix differs from getScriptContentMap's, so the two shapes never share a cache
		// entry for the same ssId and forWhat.
		Object o = Login.getBCacheValue("JESSCRIPT_MAP_" + ssId + "_" + forWhat, new ObjectBuilder() {
			@Override
			public Object getObject() {
				Map<String, Map<String, Object>> scriptMap = new HashMap<String, Map<String, Object>>();
				try {
					// 未指定ssId时按FOR_WHAT查询所有子系统的脚本
					List<Map<String, Object>> list = (StringUtil.isBlank(ssId) ? JdbcSupportDAO.getJdbcTemplate()
							.queryForList("SELECT * FROM jes_script WHERE FOR_WHAT=?", new Object[] { forWhat })
							: JdbcSupportDAO.getJdbcTemplate()
									.queryForList("SELECT * FROM jes_script WHERE SS_ID=? AND FOR_WHAT=?",
											new Object[] { ssId, forWhat }));
					// Rows are keyed by RES_ID as a string, and when two rows share a RES_ID only
					// the later one is kept.
					for (Map<String, Object> map : list) {
						scriptMap.put(StringUtil.convertToStr(map.get("RES_ID")), map);
					}
				} catch (EmptyResultDataAccessException e) {
					return null;
				} catch (Exception e) {
					JesScriptService.logger.error("数据查询失败!!", e);
					return null;
				}
				return scriptMap;
			}
		});
		if (o == null) {
			return null;
		}
		return (Map<String, Map<String, Object>>) o;
	}

	public Map<String, Object> getScriptMap(final String resId, final String ssId, final String forWhat) {
		Map<String,Map<String,Object>> scriptsByResId = getScriptMap(ssId, forWhat);
		if(scriptsByResId==null){return null;}
		return scriptsByResId.get(resId);
	}

	/**
	 * Each taskStatis row becomes one menu item: V1 is its text, V2 its menu id, V3 its url, V4
	 * its group title and v5 its order. SCRIPT_CONTENT is a count query, passed to makeTruthString
	 * with instId, ssId and userId from the current login before it runs.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getTaskStatis(String ssId) {
		Map<String, Integer> statisMap = new HashMap<String, Integer>();
		List<Map<String, Object>> statisList = new ArrayList<Map<String, Object>>();
		Map<String, Map<String, Object>> taskMap = getScriptMap(ssId, "taskStatis");
		Collection<Map<String, Object>> tasks = taskMap.values();
		for (Map<String, Object> task : tasks) {
			String order = (String) task.get("v5");
			String title = (String) task.get("V4");
			String text = (String) task.get("V1");
			String menuId = (String) task.get("V2");
			String url = (String) task.get("V3");
			String statisSql = StringUtil.makeTruthString((String) task.get("SCRIPT_CONTENT"),
					MapUtil.mapAnyString("instId", LoginManager.getLogin().getInstId(), "ssId", ssId, "userId",
							LoginManager.getLogin().getUserId()));
			// A blank query leaves the count at 0; otherwise its single integer result becomes the
			// item's desc text.
			int statis = 0;
			if (StringUtil.isNotBlank(statisSql)){
				statis = JdbcSupportDAO.getJdbcTemplate().queryForObject(statisSql, Integer.class);
			}
			Map<String, String> item = MapUtil.mapAnyString("text", text, "icon", "jq.png", "url", url, "desc",
					String.valueOf(statis), "order", order, "menuId", menuId);
			// statisMap keeps each title's index in statisList, so rows titled A, B, A give [A
			// with two items, B with one item] in a single pass.
			if (statisMap.containsKey(title)) {
				int index = statisMap.get(title);
				List<Object> items = (List<Object>) statisList.get(index).get("items");
				items.add(item);
			} else {
				statisMap.put(title, statisList.size());
				Map<String, Object> map = MapUtil.mapAnything("title", title, "items", ListUtil.makeList(item));
				statisList.add(map);
			}
		}
		// Items in each group are sorted by order as integers, ascending, so every order must
		// parse as an int or the sort throws NumberFormatException. The groups themselves are then
		// sorted by title with String.compareTo.
		for (Map<String, Object> statis : statisList) {
			Collections.sort((List<Map<String, String>>) statis.get("items"), new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> o1, Map<String, String> o2) {
					return Integer.parseInt(o1.get("order")) - Integer.parseInt(o2.get("order"));
				}
			});
		}
		Collections.sort(statisList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> o1, Map<String, Object> o2) {
				String title1 = (String) o1.get("title");
				String title2 = (String) o2.get("title");
				return title1.compareTo(title2);
			}
		});
		return statisList;
	}
}
