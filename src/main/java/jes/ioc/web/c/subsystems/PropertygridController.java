/*
 * Maps property-grid ajax calls onto PropertygridService: querying a table's properties by group
 * and name, and updating, adding and deleting single properties identified by table, id and group.
 * Each handler hands its request values to the service without changing them.
 */
package jes.ioc.web.c.subsystems;

import java.util.List;
import java.util.Map;

import jes.pub.model.ResultMsg;
import jes.subsystem.s.PropertygridService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PropertygridController {
	
	@Autowired
	private PropertygridService propertygridService;
	
	/**
	 * 查询属性
	 * @param groupVal  属性组
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="queryPropertys.ajax",params={"f=*.0606"}) 
	public List<Map<String,Object>> queryPropertys(
			@RequestParam(value="groupVal",defaultValue="") String groupVal, 
			@RequestParam("tableName") String tableName,
			@RequestParam(value="propertyName",defaultValue="") String propertyName){
		// groupVal and propertyName arrive as empty strings when absent, and the service takes
		// them after tableName in that order, the reverse of their declaration here.
		List<Map<String,Object>> result= propertygridService.queryPropertys(tableName,groupVal,propertyName);
		return result;
	}
		
	/**
	 * 修改属性
	 * @param tableName
	 * @param propertyId
	 * @param propertyGroup
	 * @param propertyValue
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateProperty.ajax",params={"f=*.0606"})
	public ResultMsg addRule(
			@RequestParam("tableName") String tableName,
			@RequestParam("propertyId") String propertyId,
			@RequestParam("propertyGroup") String propertyGroup,
			@RequestParam("propertyValue") String propertyValue){
		// Success is reported once the service call returns; an exception it throws propagates
		// instead of producing a failure ResultMsg.
		propertygridService.updateProperty(tableName,propertyId,propertyGroup,propertyValue);
		return ResultMsg.getSuccessOnly();
	}
	
	/**
	 *添加属性
	 * @param propertyId  	属性名
	 * @param propertyName  属性英文名	
	 * @param propertyType  属性类型
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="addProperty.ajax",params={"f=*.0606"})
	public ResultMsg addProperty(
			@RequestParam("tableName") String tableName,
			@RequestParam("propertyId") String propertyId,
			@RequestParam("propertyName") String propertyName,
			@RequestParam("propertyType") String propertyType,
			@RequestParam(value="groupVal",defaultValue="") String groupVal){
		// Unlike update and delete, the ResultMsg here is whatever the service returns, passed
		// back unchanged.
		return propertygridService.addProperty(tableName,propertyId,propertyName,propertyType,groupVal);
	}

	/**
	 * 删除属性
	 * @param tableName
	 * @param propertyId
	 * @param propertyGroup
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="deleteProperty.ajax",params={"f=*.0606"})
	public ResultMsg deleteProperty(
			@RequestParam("tableName") String tableName,
			@RequestParam("propertyId") String propertyId,
			@RequestParam("propertyGroup") String propertyGroup){
		// The key passed is table, property id and group together; success is returned whenever
		// the call completes without throwing.
		propertygridService.deletePropertyByKey(tableName,propertyId,propertyGroup);
		return ResultMsg.getSuccessOnly();
	}
}
