/*
 * Queries the jes_data_history change log. The paged detail rows and their total count both come
 * from SQL that JesSqlProvider builds at call time from the same params map, while getTemplates
 * lists the templates a user may see.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DataHistory;

import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface JesDataHistoryMapper {

	/**
	 * Maps result columns onto DataHistory, including INST_NAME to bankName and USER_CNAME to
	 * userName; RowBounds makes MyBatis skip the offset rows and stop after the limit.
	 */
	@Results({ @Result(id = true, property = "ssId", column = "SS_ID"),
			@Result(property = "templateId", column = "TEMPLATE_ID"), @Result(property = "objectKey", column = "OBJECT_KEY"),
			@Result(property = "columnId", column = "COLUMN_ID"),
			@Result(property = "bankId", column = "BANK_ID"),
			@Result(property = "bankName", column = "INST_NAME"),
			@Result(property = "dataDate", column = "DATA_DATE"),
			@Result(property = "userId", column = "USER_ID"),
			@Result(property = "userName", column = "USER_CNAME"),
			@Result(property = "modifyTime", column = "MODIFY_TIME"),
			@Result(property = "originalValue", column = "ORIGINAL_VALUE"),
			@Result(property = "updateValue", column = "UPDATE_VALUE")})
	@SelectProvider(type = JesSqlProvider.class, method = "getDataHistory")
	List<DataHistory> getDataHistory(RowBounds rowBounds, Map<String, String> params);
	
	@SelectProvider(type = JesSqlProvider.class, method = "getDataHistoryCount")
	int getDataHistoryCount(Map<String, String> params);
	
	/**
	 * #{0} and #{1} refer to the arguments by position, so ssId filters both the history rows and
	 * the authority rows; a template is returned only if userId has a TEMPLATE_TPL authority row
	 * for it, and DISTINCT lists it once.
	 */
	@Select({"select DISTINCT h.TEMPLATE_ID, t.TEMPLATE_NAME from jes_data_history h ",
			"join dis_template_info t on h.TEMPLATE_ID=t.TEMPLATE_ID ",
			"where h.SS_ID = #{0} and EXISTS  (SELECT 1 FROM jes_res_authority r  WHERE r.RES_IMP_ID = t.TEMPLATE_ID AND r.SS_ID = #{0} AND r.RES_ID = 'TEMPLATE_TPL' AND r.USER_ID = #{1})  "})
	List<Map<String,String>> getTemplates(String ssId,String userId);
}
