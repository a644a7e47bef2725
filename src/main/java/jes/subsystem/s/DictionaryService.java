/*
 * Serves dictionary entries for a dictionary type from two named caches: one holds the entry list
 * and one holds the same entries keyed by entry key. A list is built from the mapper's rows for
 * the type. When a row's valueEx starts with "sql:", its query is run through the shared
 * JdbcTemplate and the query's rows become the entries instead. The map cache is built by calling
 * the list method, so filling it also fills the list cache for that type. Both getters return
 * clones of the cached collection, and supplyDictType adds a DICTIONARY_KEY row for every type
 * that lacks one.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.dao.DictionaryMapper;
import jes.tools.EasyMap;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;

@Service
public class DictionaryService {

	private static final Logger logger = Logger.getLogger(DictionaryService.class);

	@Autowired
	private DictionaryMapper dictionaryMapper;

	/**
	 * Holder for getInstance, filled from the current Spring web application context on the first
	 * call. A web context must be current at that point, since the context is used without a null
	 * check.
	 */
	private static DictionaryService dictionaryService;

	public static DictionaryService getInstance() {
		if (null == dictionaryService) {
			WebApplicationContext context = ContextLoader.getCurrentWebApplicationContext();
			dictionaryService = context.getBean(DictionaryService.class);
		}
		return dictionaryService;
	}

	private static String DICTIONARY_LIST = "dictionaryList";
	public static final String DICTIONARY_MAP = "dictionaryMap";
	static {
		// Both cache names are registered when the class loads, before any getter can ask for
		// them.
		CacheUtil.registerCache(DICTIONARY_LIST, "字典项（list）缓存");
		CacheUtil.registerCache(DICTIONARY_MAP, "字典项（map）缓存");
	}

	/**
	 * 根据字典类型得字典项列表 list每一项是map，字典值key/value
	 * 
	 * @param type
	 *            字典类型
	 * @return 字典项列表
	 */
	public List<Map<String, String>> getDictListFromCache(final String type) {
		// The cached value must be a LinkedList. clone() gives the caller a shallow copy, so
		// adding or removing items leaves the cache alone, but the entry maps inside are still
		// shared with it.
		return (LinkedList<Map<String, String>>) ((LinkedList<Map<String, String>>) CacheUtil.getCacheValue(DICTIONARY_LIST, type,
				new ObjectBuilder() {
					@Override
					public Object getObject() {
						List<Map<String, String>> tmpList = dictionaryMapper.getDictionaryByType(type);
						LinkedList<Map<String, String>> dictList = new LinkedList<Map<String, String>>();
						for (Map<String, String> map : tmpList) {
							String valueEx = map.get("valueEx");
							// Rows are kept as they come until the first row whose valueEx has the
							// "sql:" prefix. For example, valueEx "sql:select ..." runs only the
							// text after the four-character prefix.
							if (StringUtil.isBlank(valueEx) || !valueEx.startsWith("sql:")) {
								dictList.add(map);
							} else {
								try {
									List<Map<String, Object>> dictL = JdbcSupportDAO.getJdbcTemplate().queryForList(valueEx.substring(4));
									// The dynamic result replaces any static rows gathered so far.
									// If the query throws, nothing is returned or cached.
									dictList.clear();
									for (Map<String, Object> dict : dictL) {
										// The query must return DICT_KEY and DICT_VALUE as
										// strings, because they are cast to String; V1 to V5 go
										// through convertToStr and may be of any type.
										dictList.add(new EasyMap().putValue("type", type).putValue("key", (String) dict.get("DICT_KEY"))
												.putValue("value", (String) dict.get("DICT_VALUE")).putValue(
														"v1", StringUtil.convertToStr(dict.get("V1"))).putValue("v2",
														StringUtil.convertToStr(dict.get("V2"))).putValue("v3", StringUtil.convertToStr(dict
														.get("V3"))).putValue("v3", StringUtil.convertToStr(dict.get("V3"))).putValue(
														"v4", StringUtil.convertToStr(dict.get("V4"))).putValue("v5",
														StringUtil.convertToStr(dict.get("V5"))));
									}
								} catch (DataAccessException e) {
									// A failed query is logged and rethrown, so nothing is cached
									// and a later lookup runs it again.
									logger.error("sql:" + valueEx, e);
									throw e;
								}
								break;// 只读取一条动态部分（sql:）
							}
						}
						return dictList;
					}
				})).clone();
	}

	/**
	 * 根据字典类型得hash字典项列表 map的key是字典项key，value也是map，map里面有key和value
	 * 
	 * @param type
	 *            字典类型
	 * @return 字典项映射
	 */
	public Map<String, Map<String, String>> getDictMapFromCache(final String type) {
		// Entries are keyed by their "key" value, and when two entries share a key the later one
		// in the list wins. The returned HashMap is a shallow clone, as with the list.
		return (HashMap<String, Map<String, String>>) ((HashMap<String, Map<String, String>>) CacheUtil.getCacheValue(DICTIONARY_MAP, type,
				new ObjectBuilder() {
					@Override
					public Object getObject() {
						HashMap<String, Map<String, String>> dictMap = new HashMap<String, Map<String, String>>();
						List<Map<String, String>> list = getDictListFromCache(type);
						for (Map<String, String> m : list) {
							dictMap.put(m.get("key"), m);
						}
						return dictMap;
					}
				})).clone();
	}

	/**
	 * 补充字典项
	 * 
	 * @return 是否成功
	 */

	public boolean supplyDictType() {
		boolean success = true;//是否成功
		// Counts the types that have rows but no DICTIONARY_KEY row naming them. An exception from
		// this query is not caught and reaches the caller.
		String countSql = "SELECT count(*) FROM jes_dictionary WHERE DICT_TYPE!='DICTIONARY_KEY' and DICT_TYPE NOT IN (SELECT DICT_KEY FROM jes_dictionary where DICT_TYPE='DICTIONARY_KEY')";
		int missingTypeCount = JdbcSupportDAO.getJdbcTemplate().queryForObject(countSql, Integer.class);
		if (missingTypeCount > 0) {
			// Inserts one row per missing type, with the type name as both key and value and the
			// largest SS_ID among that type's rows. For example, rows of type SEX with SS_ID 1 and
			// 2 give ('DICTIONARY_KEY','SEX','SEX',2).
			String sql = "INSERT INTO jes_dictionary(DICT_TYPE, DICT_KEY, DICT_VALUE,SS_ID)\n"
					+ "select 'DICTIONARY_KEY',max(DICT_TYPE) as DICT_TYPE,max(DICT_TYPE) as DICT_VALUE, max(SS_ID) as SS_ID from jes_dictionary where DICT_TYPE !='DICTIONARY_KEY' and DICT_TYPE NOT IN (SELECT DICT_KEY FROM jes_dictionary where DICT_TYPE='DICTIONARY_KEY') group by DICT_TYPE";
			try {
				JdbcSupportDAO.getJdbcTemplate().execute(sql);
			} catch (DataAccessException e) {
				success = false;
				logger.error("补充字典项失败了", e);
			}
		}
		// True when nothing was missing or the insert ran; false only when the insert threw.
		return success;
	}

}
