/*
 * Reads and edits property rows, with columns ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE and
 * ITEM_GROUP, in a table named by the caller. Reads go through three CacheUtil caches keyed by the
 * lowercased table name: the full row list, a map by ITEM_ID, and a map by group and then ITEM_ID.
 * Both maps are built from the cached list. Update, insert and delete run JDBC statements and then
 * clear all three caches for the table, so the next read reloads from the database.
 * getValueStrCache and getValueLongCache return the caller's default when a property is missing or
 * its value is empty.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Property;
import jes.pub.model.ResultMsg;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class PropertygridService {

	/**
	 * The names of the three caches, registered with CacheUtil in the static block below when the
	 * class loads.
	 */
	private static String PROPERTY_MAP = "property_map";
	private static String PROPERTY_LIST = "property_list";
	private static String PROPERTY_MAP_GROUP = "property_map_group";

  static {
    CacheUtil.registerCache(PROPERTY_MAP, "属性项（map）缓存");
    CacheUtil.registerCache(PROPERTY_MAP_GROUP, "属性项（map_group）缓存");
    CacheUtil.registerCache(PROPERTY_LIST, "属性项（list）缓存");
  }

	public List<Map<String, Object>> queryPropertys(String tableName, String groupVal,
			String propName) {

		/**
		 * 支持解析{@link MapUtil}.mapAnyString结构的SQL
		 */
		String querySql = "SELECT ITEM_ID,ITEM_NAME,ITEM_VALUE,ITEM_TYPE,ITEM_TYPE_ARGUMENTS FROM "
				+ tableName.toLowerCase() + " WHERE 1=1 ${condition} order by ITEM_ID ";

		// Conditions are "column:operator" and value pairs, matching on group and on name.
		// JdbcUtil.makeSqlCondition puts them in place of the ${condition} placeholder.
		querySql = JdbcUtil.makeSqlCondition(MapUtil.mapAnyString("f.ITEM_GROUP:eq", groupVal,
        "f.ITEM_NAME:like", propName), querySql);

		return JdbcSupportDAO.getJdbcTemplate().queryForList(querySql);
	}

	/**
	 * The map is keyed by ITEM_ID only. If the same ITEM_ID appears in several groups, the row
	 * that comes last in the list wins.
	 */
	public Map<String, Property> getPropMapCache(final String tableName) {
		return CacheUtil.getCacheValue(PROPERTY_MAP, tableName.toLowerCase(),
				new ObjectBuilder<Map<String, Property>>() {
					@Override
					public Map<String, Property> getObject() {
						Map<String, Property> propertyMap = new HashMap<String, Property>();
						// Built from the list cache, so building this map does not query the table
						// again while the list is cached.
						List<Property> props = getPropListCache(tableName);
						for (Property prop : props) {
							propertyMap.put(prop.getItemId(), prop);
						}
						return propertyMap;
					}
				});
	}

	/**
	 * 獲取分組Map緩存
	 * 
	 * @param tableName
	 * @return
	 */
	public Map<String, Map<String, Property>> getPropMapCacheByGroup(final String tableName) {
		return CacheUtil
				.getCacheValue(
						PROPERTY_MAP_GROUP,
						tableName.toLowerCase(),
						new ObjectBuilder<Map<String, Map<String, Property>>>() {
							@Override
							public Map<String, Map<String, Property>> getObject() {
								HashMap<String, Map<String, Property>> propertyMap = new HashMap<String, Map<String, Property>>();
								List<Property> props = getPropListCache(tableName);
								for (Property prop : props) {
									String groupVal = prop.getItemGroup();
									// Rows are grouped by ITEM_GROUP, and a null group becomes a
									// null key in the HashMap.
									if (propertyMap.containsKey(groupVal)) {
										propertyMap.get(groupVal).put(prop.getItemId(), prop);
										continue;
									}
									Map<String, Property> map = new HashMap<String, Property>();
									map.put(prop.getItemId(), prop);
									propertyMap.put(groupVal, map);
								}
								return propertyMap;
							}
						});
	}

	public List<Property> getPropListCache(final String tableName) {
		return CacheUtil.getCacheValue(PROPERTY_LIST, tableName.toLowerCase(),
				new ObjectBuilder<List<Property>>() {
					@Override
					public List<Property> getObject() {
						// BeanPropertyRowMapper matches underscored columns such as ITEM_ID to
						// camel-case properties such as itemId on Property.
						List<Property> props = JdbcSupportDAO.getJdbcTemplate().query(
								"SELECT * FROM " + tableName.toLowerCase(),
								(RowMapper) new BeanPropertyRowMapper(Property.class));
						return props;
					}
				});
	}

	public String getValueStrCache(String tableName, String propId, String defaultValue) {
		Property property = getPropMapCache(tableName).get(propId);
		// An empty stored value also falls back to defaultValue.
		if (property != null)
			return StringUtil.isEmpty(property.getItemValue()) ? defaultValue : property
					.getItemValue();
		return defaultValue;
	}

	public long getValueLongCache(String tableName, String propId, long defaultValue) {
		Property property = getPropMapCache(tableName).get(propId);
		if (property != null) {
			String itemValue = property.getItemValue();
			// For example, "30" gives 30. A non-numeric value makes Long.valueOf throw
			// NumberFormatException.
			return StringUtil.isEmpty(itemValue) ? defaultValue : Long.valueOf(itemValue);
		}
		return defaultValue;
	}

	/**
	 * 根据属性id和分组值查询对应属性记录
	 * 
	 * @param tableName
	 * @param propId
	 * @param propGroup
	 * @return
	 */
	private Map<String, Object> selectPropertyByKey(String tableName, String propId, String propGroup) {
		String selectSql = "SELECT ITEM_ID,ITEM_NAME,ITEM_VALUE,ITEM_TYPE,ITEM_TYPE_ARGUMENTS FROM "
				+ tableName.toLowerCase() + " WHERE ITEM_ID=? and ITEM_GROUP=?";
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(selectSql,
				new Object[] { propId, propGroup });
		// If several rows match, only the first is returned; null means none matched.
		if (list.size() > 0)
			return list.get(0);
		return null;
	}

	/**
	 * All three caches are cleared together because both maps are derived from the list; clearing
	 * only one would leave the others out of date.
	 */
	private void clearPropertyCache(String tableName) {
		CacheUtil.clearCache(PROPERTY_LIST, tableName.toLowerCase());
		CacheUtil.clearCache(PROPERTY_MAP, tableName.toLowerCase());
		CacheUtil.clearCache(PROPERTY_MAP_GROUP, tableName.toLowerCase());
	}

	/**
	 * 更新属性
	 * 
	 * @param tableName
	 * @param propId
	 * @param propertyGroup
	 * @param propValue
	 */
	public void updateProperty(String tableName, String propId, String propertyGroup,
			String propValue) {

		// Only ITEM_VALUE changes. The caches are cleared whether or not a row matched.
		String updateSql = "update  " + tableName.toLowerCase()
				+ " set ITEM_VALUE=? where ITEM_ID=? and ITEM_GROUP=?";

		JdbcSupportDAO.getJdbcTemplate().update(updateSql,
				new Object[] { propValue, propId, propertyGroup });

		clearPropertyCache(tableName);
	}

	/**
	 * 插入属性
	 * 
	 * @param tableName
	 * @param propId
	 * @param propName
	 * @param propType
	 * @param propGroup
	 */

	public void insetProperty(String tableName, String propId, String propName, String propType,
			String propGroup) {

		// ITEM_VALUE is left unset on insert.
		String insertSql = "insert into  " + tableName.toLowerCase()
				+ "  (ITEM_ID,ITEM_NAME,ITEM_TYPE,ITEM_GROUP) values(?,?,?,?)";

		JdbcSupportDAO.getJdbcTemplate().update(insertSql,
				new Object[] { propId, propName, propType, propGroup });

		clearPropertyCache(tableName);
	}

	/**
	 * 添加属性
	 * 
	 * @param tableName
	 * @param propId
	 * @param propName
	 * @param propType
	 * @param propGroup
	 */
	public ResultMsg addProperty(String tableName, String propId, String propName,
			String propType, String propGroup) {
		// Looks for an existing row with the same ITEM_ID and ITEM_GROUP. If one exists, nothing
		// is inserted and a failure message is returned.
		Map<String, Object> prop = selectPropertyByKey(tableName.toLowerCase(), propId, propGroup);
		if (prop != null) {
			return new ResultMsg(false, "该属性编码已经存在");
		}
		insetProperty(tableName.toLowerCase(), propId, propName, propType, propGroup);
		clearPropertyCache(tableName);
		return ResultMsg.getSuccessOnly();
	}

	/**
	 * 删除属性
	 * 
	 * @param tableName
	 * @param propId
	 * @param propertyGroup
	 */
	public void deletePropertyByKey(String tableName, String propId, String propertyGroup) {

		String insertSql = "delete from " + tableName.toLowerCase() + "  where ITEM_ID=? and ITEM_GROUP=?";

		// Removes the row matching ITEM_ID and ITEM_GROUP, then drops the cached data for the
		// table.
		JdbcSupportDAO.getJdbcTemplate().update(insertSql, new Object[] { propId, propertyGroup });

		clearPropertyCache(tableName);
	}

}
