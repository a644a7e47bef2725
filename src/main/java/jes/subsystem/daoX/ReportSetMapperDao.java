/*
 * Reads report sets from jes_report_set through MyBatis, with fixed queries on subsystem id, set
 * id or frequency, or with SQL built by a provider. Two queries return only REPORT_SET_ID and
 * REPORT_SET_NAME pairs as maps. The role-aware one keeps a set only if jes_res_authority holds a
 * REPORT_SET grant on it for the given user. No method writes, so calls need no set order.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ReportSet;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * Queries mapped with BaseResultMap need that result map to be registered for this mapper.
 */
public interface ReportSetMapperDao {
    /**
     * 按条件查询报表集。
     * @return 报表集列表。
     */
    @SelectProvider(type = JesSqlProvider.class, method = "getReportSets")
    @ResultMap("BaseResultMap")
    List<ReportSet> getReportSets(Map<String, String> params);    
    
    /**
     * The map must hold both reportSetId and ssId, which are read by name. MyBatis raises an error
     * if this single-value query matches more than one row.
     */
    @Select({
		"SELECT REPORT_FREQENCE FROM jes_report_set WHERE REPORT_SET_ID=#{reportSetId}",
		"AND SS_ID=#{ssId}"
    })
    String getreportFreqenceName(Map<String, String> params);
    
    /**
	 * 查询报表集ID和名称
	 * @param ssId
	 */
	@Select({"select REPORT_SET_ID ,REPORT_SET_NAME from jes_report_set where SS_ID=#{ssId,jdbcType=VARCHAR}"})
	List<Map<String, String>> getReportSetData(@Param("ssId")String ssId);
	
	/**
	 * 查询用户有权限的报表集数据
	 * @param ssId
	 * @param userId
	 */
	@Select({"select REPORT_SET_ID ,REPORT_SET_NAME from jes_report_set s where s.SS_ID=#{0} and exists (select 1 from jes_res_authority r where r.RES_ID='REPORT_SET' and r.RES_IMP_ID=s.REPORT_SET_ID and USER_ID=#{1} )"})
	List<Map<String, String>> getReportSetDataRole(String ssId, String userId);
	
	/**
	 * 根据报表频度查找报表集信息
	 * @param reportSet 带有ssId和reportFreqence的报表集
	 */
	@Select({"select * from jes_report_set where SS_ID=#{ssId,jdbcType=VARCHAR} AND REPORT_FREQENCE=#{reportFreqence,jdbcType=VARCHAR}"})
	@ResultMap("BaseResultMap")
	List<ReportSet> getReportSetForSsIdAndReportFreqence(ReportSet reportSet);
	
	/**
	 * 根据SSID查询所有报表集信息
	 * @param ssId
	 */
	@Select({"select * from jes_report_set where SS_ID = #{ssId,jdbcType=VARCHAR} "})
	@ResultMap("BaseResultMap")
	List<ReportSet> getReportSetBySsId(@Param("ssId")String ssId);
	
	/**
	 * 根据报表集ID查询报表集信息
	 * @param reportSetId
	 */
	@Select({"select * from jes_report_set where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} "})
	@ResultMap("BaseResultMap")
	ReportSet getReportSetByReportSetId(@Param("reportSetId")String reportSetId);
    
	
}
