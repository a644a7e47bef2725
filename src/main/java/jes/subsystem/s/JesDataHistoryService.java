/*
 * Records field-level change history in jes_data_history, one row per changed column, through a
 * Spring BatchSqlUpdate. Callers either pass column maps directly, or pass two beans that
 * saveDataHistoryForObject converts to maps and compares, keeping only the changed columns.
 * replateDataByMap compares row maps against submitted form data column by column. The reading
 * side offers paged queries, counts and template lists through the mapper.
 */
package jes.subsystem.s;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.pub.entity.DataHistory;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.JesDataHistoryMapper;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;

@Service
public class JesDataHistoryService {
	private static final Logger logger = Logger.getLogger(JesDataHistoryService.class);
	
	@Autowired private JesDataHistoryMapper jesDataHistoryMapper;
	
	/**
	 * 保存修改日志（不使用JavaBean)
	 * @param data 修改日志信息
	 * @param updateData 此处map中key值为列编号
	 */
	public void saveDataHistoryForMap(DataHistory data,Map<String, Object> updateData){
		insertDataHistory(data, updateData, null);
	}
	
	/**
	 * 保存修改日志（不使用JavaBean)
	 * @param data 修改日志信息
	 * @param updateData 此处map中key值为列编号
	 * @param originalData 原始数据
	 */
	public void saveDataHistoryForMap(DataHistory data,Map<String, Object> originalData,Map<String, Object> updateData){
		insertDataHistory(data, updateData, originalData);
	}
	
	/**
	 * 保存修改日志<br>
	 * 若使用JavaBean。模板表名需要与TABLE_NAME相同，列编号需要与COL_ID相同。
	 * @param data 修改日志信息
	 * @param updateData 修改后的数据
	 * @param originalData 修改前的数据
	 */
	public void saveDataHistoryForObject(DataHistory data,Object updateData,Object originalData){
		boolean saveOri = data.isSaveOri();//保存数据的修改前值
		boolean filterNull = data.isFilterNull();//过滤修改后数据为空的数据
		// A non-empty contrast set limits the comparison to the columns it lists; an empty set
		// compares every column.
		boolean contrastCol=false;//比较列
		if(data.getContrast().size()>0) contrastCol=true;
		Map<String, Object> original = MapUtil.javaBeanToMap(originalData);
		Map<String, Object> update = MapUtil.javaBeanToMap(updateData);
		
		Map<String , Object> map = new HashMap<String, Object>();
		try {
			// Only keys of the original bean are visited, so a property that exists only in the
			// updated bean is never recorded.
			Set<String> keys = original.keySet(); 
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String key = it.next();
				Object originalValue = original.get(key);
				Object updatedValue = update.get(key);
				// A column is kept when it is allowed by the contrast set, at least one side is
				// non-empty, filterNull is not dropping an empty new value, and the trimmed string
				// forms differ. For example, " 5" against "5" is skipped. The stored value is the
				// untrimmed new value.
				if((!contrastCol || data.getContrast().contains(key))
						&& (!(StringUtil.isEmpty(originalValue) && StringUtil.isEmpty(updatedValue)))
						&& (!(filterNull && StringUtil.isEmpty(updatedValue)))
						&& (!(StringUtil.trim(updatedValue).equals(StringUtil.trim(originalValue))))){//比较列
					map.put(key, updatedValue);
				}
				
				
			}
		} catch (Exception e) {
			// After a failure, the columns collected so far are still written below.
			logger.error("map比较失败！",e);
		}
		
		if(saveOri){
			insertDataHistory(data, map, original);
		}else{
			insertDataHistory(data, map, null);
		}
	}
	
	/**
	 * 批量插入修改日志数据
	 * @param data 页面参数
	 * @param updateData 变更值
	 * @param originalData 变更前值
	 */
	public void insertDataHistory(DataHistory data,Map<String, Object> updateData,Map<String, Object> originalData){
		// An empty change map writes nothing; a null or empty original map stores blank original
		// values.
		if(!updateData.isEmpty()){
			boolean saveOri = true;
			if(originalData==null||originalData.isEmpty()) saveOri = false;
			// All ten placeholders are bound as VARCHAR, in the same order as the column list.
			int[] types = new int[10];
			for(int i=0;i<10;i++)
				types[i] = Types.VARCHAR;
			String sql = "INSERT INTO jes_data_history (SS_ID, TEMPLATE_ID, OBJECT_KEY, COLUMN_ID, BANK_ID, "
					+ "DATA_DATE, USER_ID, MODIFY_TIME, ORIGINAL_VALUE,UPDATE_VALUE) VALUES (?, ?, ?, ?, ?, "
					+ "?, ?, ?, ?,?)";
			BatchSqlUpdate bsu = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), sql, types);
			Set<String> keys = updateData.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String key = it.next();
				String originalValue = "";
				// Null or empty values are written as "" rather than through String.valueOf, which
				// would produce "null".
				if(saveOri && !StringUtil.isEmpty(originalData.get(key)))
					originalValue = String.valueOf(originalData.get(key)); 
				String updateValue = "";
				if(!StringUtil.isEmpty(updateData.get(key)))
					updateValue = String.valueOf(updateData.get(key));
				bsu.update(
						new Object[]{data.getSsId(), data.getTemplateId(), data.getObjectKey(), key,
								data.getBankId(), data.getDataDate(),
								data.getUserId(), data.getModifyTime(), originalValue, updateValue}
					);
			}
			// flush executes any statements still queued in the batch.
			bsu.flush();
		}
	}
	
	/**
	 * 查询DataHistor
	 * @param start 分页起始行
	 * @param limit 一页数量
	 * @param params 页面参数
	 * @return DataHistory
	 */
	public List<DataHistory> getDataHistory(int start,int limit,Map<String, String> params){
		return jesDataHistoryMapper.getDataHistory(new RowBounds(start,limit),params);
	}
	
	/**
	 * 查询数量
	 * @param params 页面参数
	 * @return int
	 */
	public int getDataHistoryCount(Map<String, String> params){
		return jesDataHistoryMapper.getDataHistoryCount(params);
	}
	
	/**
	 * 查询有权限的模板集合
	 * @param ssId 系统编号
	 * @param userId 用户ID
	 * @return 模板编号及名称
	 */
	public List<Map<String, String>> getTemplates(String ssId, String userId){
		List<Map<String, String>> list = null;
		// For ssId "WANG", the five template entries are fixed in code. Any other ssId is looked
		// up through the mapper by ssId and userId.
		if("WANG".equals(ssId)){
			list = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("TEMPLATE_ID", "wang_assetspool");
			map.put("TEMPLATE_NAME", "资产池注册");
			list.add(map);
			
			Map<String, String> map1 = new HashMap<>();
			map1.put("TEMPLATE_ID", "wang_product");
			map1.put("TEMPLATE_NAME", "产品注册");
			list.add(map1);
			
			Map<String, String> map2 = new HashMap<>();
			map2.put("TEMPLATE_ID", "wang_pro_capital_raise");
			map2.put("TEMPLATE_NAME", "募集信息");
			list.add(map2);
			
			Map<String, String> map3 = new HashMap<>();
			map3.put("TEMPLATE_ID", "wang_proinceptraise");
			map3.put("TEMPLATE_NAME", "产品起始募集信息");
			list.add(map3);
			
			Map<String, String> map4 = new HashMap<>();
			map4.put("TEMPLATE_ID", "wang_assetsdebts");
			map4.put("TEMPLATE_NAME" , "资产负债");
			list.add(map4);
		}else{
			list = jesDataHistoryMapper.getTemplates(ssId, userId);
		}
		return list;
	}
	
	/**
	 * For every row and column, this builds a separate DataHistory and calls insertDataHistory
	 * once, so each changed column becomes its own one-row batch. An unchanged column leaves
	 * updateMap empty, and nothing is written for it. Column ids are mapped through fieldMap, and
	 * the object key and data date come from the "dhObjKey" and "dataDate" entries of data.
	 */
	public void replateDataByMap(List<Map<String , Object>> list , String tableName ,Map<String,String> data ,Map<String,String> fieldMap){
		for(Map<String , Object> map : list ){
			for(Map.Entry<String, Object> en :map.entrySet() ){
				DataHistory hisData = new DataHistory();
				hisData.setBankId(LoginManager.getLogin().getInstId());
				hisData.setModifyTime(DateUtil.getNowTime());
				hisData.setSsId("WANG");
				hisData.setUserId(LoginManager.getUserId());
				
				Map<String,Object> updateMap = new HashMap<>();
				Map<String,Object> originalMap = new HashMap<>();
				
				String colId = fieldMap.get(en.getKey());
				// An empty submitted value against a non-null stored value is always recorded.
				// Otherwise the trimmed submitted value is compared with the stored value's string
				// form.
				if(StringUtil.isEmpty(data.get(en.getKey())) && en.getValue()!=null ){
					updateMap.put(colId, data.get(en.getKey()));
					originalMap.put(colId, en.getValue());
				} else if(en.getValue()!=null && !data.get(en.getKey()).trim().equals(en.getValue()+"".trim())){
					updateMap.put(colId, data.get(en.getKey()));
					originalMap.put(colId, en.getValue());
				}
				hisData.setColumnId(colId);
				hisData.setObjectKey(data.get("dhObjKey"));
				hisData.setTemplateId(tableName);
				hisData.setDataDate(data.get("dataDate"));
				insertDataHistory(hisData, updateMap, originalMap);
			}
		}
		
	}
	
}
