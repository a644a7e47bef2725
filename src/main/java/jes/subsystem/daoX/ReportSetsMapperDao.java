/*
 * Maps the member table jes_report_sets, where each row ties a REPORT_SET_ID to a RES_ID1 and
 * RES_ID2 pair, through MyBatis. It offers deletes by set, by resource or by legal-person code. It
 * has paged queries, each paired with a count query over the same parameters. It has status views
 * that left-join report status tables, and distinct resource lists. A group of methods keeps rows
 * whose RES_ID2 is 'PISA'.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ReportSets;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface ReportSetsMapperDao {
    /**
     * Returns void, so the number of deleted rows is discarded. Every member of the set goes,
     * whatever its resources.
     */
    @Delete({
        "delete from jes_report_sets",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
    })
    void deleteByReportSetId(@Param("reportSetId") String reportSetId);
    
    /**
     * Removes only the rows of one set whose RES_ID1 matches and returns how many there were. Zero
     * means nothing matched.
     */
    @Delete({
        "delete from jes_report_sets",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
        "and RES_ID1 = #{resId1,jdbcType=VARCHAR}"
    })
    int deleteByReportSetIdandResId1(@Param("reportSetId") String reportSetId,
                                     @Param("resId1") String resId1);
    
    
    /**
     * Not limited to one set: the RES_ID1 is removed from every set that holds it.
     */
    @Delete({
        "delete from jes_report_sets",
        "where RES_ID1 = #{resId1,jdbcType=VARCHAR}",
    })
    int deleteByResId1(@Param("resId1") String resId1);
    
    @Delete({
        "delete from jes_report_sets",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
        "and RES_ID2 = #{resId2,jdbcType=VARCHAR}"
    })
    int deleteByReportSetIdandResId2(@Param("reportSetId") String reportSetId,
                                     @Param("resId2") String resId2);

    /**
     * Pair with getreportSetResCount using the same params map, so the page and the total agree.
     * RowBounds selects the page from the rows this query returns.
     */
    @SelectProvider(type = JesSqlProvider.class, method = "getreportSetResByPage")
    @ResultMap("BaseResultWithName")
    List<ReportSets> getreportSetResByPage(RowBounds rowBounds, Map<String, String> params);

    @SelectProvider(type = JesSqlProvider.class, method = "getreportSetResCount")
    int getreportSetResCount(Map<String, String> params);
    
    /**
     * The LEFT JOIN keeps members that have no status row for the given ssId and dataDate. For
     * those, INPUT_STATUS and DATA_DATE come back null.
     */
    @Select("SELECT S.*,R.REPORT_SET_NAME,T.INPUT_STATUS,T.DATA_DATE "
    		+ "FROM jes_report_sets S INNER JOIN jes_report_set R ON R.REPORT_SET_ID=S.REPORT_SET_ID "
    		+ "LEFT JOIN beehive_report_status T ON T.SS_ID=#{ssId,jdbcType=VARCHAR} AND T.DATA_DATE=#{dataDate,jdbcType=VARCHAR} and T.REPORT_ID=S.RES_ID2 AND T.BANK_ID=S.RES_ID1 "
    		+ "WHERE S.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}"
    	)
    List<Map<String, String>> getRepSetResOfStauts(RowBounds rowBounds, Map<String, String> params);
    
    /**
     * K joins on T.DATA_DATE, so a member without a status row also gets a null REPORT_STATUS.
     */
    @Select("SELECT S.*,R.REPORT_SET_NAME,T.INPUT_STATUS,T.DATA_DATE ,K.REPORT_STATUS "
    		+ "FROM jes_report_sets S INNER JOIN jes_report_set R ON R.REPORT_SET_ID=S.REPORT_SET_ID "
    		+ "LEFT JOIN beehive_report_status T ON T.SS_ID=#{ssId,jdbcType=VARCHAR} AND T.DATA_DATE=#{dataDate,jdbcType=VARCHAR} and T.REPORT_ID=S.RES_ID2 AND T.BANK_ID=S.RES_ID1 "
    		+ "LEFT JOIN kjfx_report_content K ON K.REPORT_KEY=S.RES_ID2 AND K.DATA_DATE=T.DATA_DATE "
    		+ "WHERE S.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}")
    List<Map<String, String>> getRepSetResOfStauts4Kjfx(RowBounds rowBounds, Map<String, String> params);
    
    
    /**
     * Counts over the same inner join and WHERE clause as the two status queries, without their
     * left joins. It serves as their page total.
     */
    @Select("SELECT COUNT(1) "
    		+ "FROM jes_report_sets S INNER JOIN jes_report_set R ON R.REPORT_SET_ID=S.REPORT_SET_ID "
    		+ "WHERE S.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}"
    	)
    int getRepSetResOfStautsCount(Map<String, String> params);
    
    /**
     * 查找明细表.
     */
    @Select("SELECT S.* FROM jes_report_sets S WHERE S.REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} ORDER BY S.RES_ID2")
    @ResultMap("BaseResultWithName")
	List<ReportSets> getRepSetsByRepSetId(@Param("reportSetId") String reportSetId);
    
    /**
     * Lists RES_ID2 values of the set that have no 'success' row in kjfx_report_content for
     * dataDate. Only RES_ID2 is selected.
     */
    @Select("SELECT DISTINCT RES_ID2 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} and RES_ID2 not in (select REPORT_KEY from kjfx_report_content where REPORT_STATUS ='success' and DATA_DATE=#{dataDate,jdbcType=VARCHAR})")
    @ResultMap("BaseResultWithName")
	List<ReportSets> getRepSetsByRepSetIdY(@Param("reportSetId") String reportSetId, @Param("dataDate") String dataDate);
    
    @Select("SELECT DISTINCT RES_ID2 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} ")
    List<String> getResId2ByReportId(@Param("reportSetId") String reportSetId);
    
    /**
     * The subsystem 'JRTJ' is fixed in the SQL; only the frequency varies.
     */
    @Select("SELECT DISTINCT RES_ID2,RES_NAME2 FROM jes_report_sets s INNER JOIN jes_report_set r ON r.ss_id='JRTJ' and r.REPORT_FREQENCE=#{fre,jdbcType=VARCHAR} and r.REPORT_SET_ID=s.REPORT_SET_ID ORDER BY RES_ID2")
    List<Map<String, String>> getReportSetsByJrtj(@Param("fre") String fre);
    
    @Select("SELECT DISTINCT RES_ID2,RES_NAME2 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} ORDER BY RES_ID2")
    List<Map<String, String>> getResId2MapByReportId(@Param("reportSetId") String reportSetId);
    
    @Select("SELECT DISTINCT RES_ID1,RES_NAME1 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} ")
    List<Map<String, String>> getResId1ByReportId(@Param("reportSetId") String reportSetId);
    
    @Select("SELECT DISTINCT RES_ID1 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} ")
    List<String> getResId1StrByReportId(@Param("reportSetId") String reportSetId);
    
    /**
     * Takes no arguments. It spans every set of subsystem 'JRTJ'.
     */
    @Select("SELECT DISTINCT RES_ID1 FROM jes_report_sets s INNER JOIN jes_report_set r ON r.ss_id='JRTJ' and r.REPORT_SET_ID=s.REPORT_SET_ID ")
    List<String> getResId1StrByJrtj();
    
    @Select("SELECT DISTINCT RES_ID2,RES_NAME2 FROM jes_report_sets WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR} AND RES_ID1=#{resId1,jdbcType=VARCHAR} ")
    List<Map<String, String>> getResId2ByReportIdAndResId1(@Param("reportSetId") String reportSetId,@Param("resId1") String resId1);
    
    
    /**
     * Uses BaseResultMap, unlike getreportSetResByPage, which uses BaseResultWithName. Pair it
     * with getPisareportSetListCount.
     */
    @SelectProvider(type = JesSqlProvider.class, method = "getPisareportSetList")
    @ResultMap("BaseResultMap")
    List<ReportSets> getPisareportSetList(RowBounds rowBounds, Map<String, String> params);

    @SelectProvider(type = JesSqlProvider.class, method = "getPisareportSetListCount")
    int getPisareportSetListCount(Map<String, String> params);
    
    /**
     * Positional parameters follow declaration order, so #{1} is resId2 and #{2} is resId1. For a
     * call ("S1", "R2", "R1") the query tests RES_ID2='R2' and RES_ID1='R1'.
     */
    @Select("SELECT COUNT(1) "
    		+ "FROM jes_report_sets "
    		+ "WHERE REPORT_SET_ID=#{0} AND RES_ID1=#{2} AND RES_ID2=#{1}"
    	)
    int getPisareportSetCount(String reportSetId, String resId2, String resId1);
    
    /**
     * RES_ID2 'PISA' marks the rows this group of methods manages within a set.
     */
    @Select("SELECT * "
    		+ "FROM jes_report_sets "
    		+ "WHERE REPORT_SET_ID=#{0} AND RES_ID2='PISA'"
    	)
    @ResultMap("BaseResultMap")
    List<ReportSets> getPisaReportsList(String reportSetId);
    
    
    /**
     * Removes every 'PISA' row of the set, regardless of RES_ID1.
     */
    @Delete("DELETE  FROM jes_report_sets "
    		+ "WHERE REPORT_SET_ID=#{0} AND RES_ID2='PISA'")
    int deletePisaReportsByReportSetId(String reportSetId);
    
    
    /**
     * The second argument is pasted as SQL text into NOT IN, so it must already be a quoted,
     * comma-separated list. For example, "'B1','B2'" deletes the set's 'PISA' rows except those
     * for B1 and B2. An empty string leaves NOT IN() with no items.
     */
    @Delete("DELETE  FROM jes_report_sets "
    		+ "WHERE REPORT_SET_ID=#{0} AND RES_ID2='PISA' AND RES_ID1 NOT IN(${param2})")
    int deletePisaReports(String reportSetId, String resId1List);
    
    
    /**
     * Selects exactly the rows deletePisaReports would remove for the same arguments. Calling it
     * first shows what that delete will drop.
     */
    @Select("SELECT * "
    		+ "FROM jes_report_sets "
    		+ "WHERE REPORT_SET_ID=#{0} AND RES_ID2='PISA' AND RES_ID1 NOT IN(${param2})")
    @ResultMap("BaseResultMap")
    List<ReportSets> getDelPisaReportsList(String reportSetId, String resId1List);
    
    /**
     * Only sets of subsystem 'JRTJ' with the given LP_CODE are touched, and within them only rows
     * whose RES_ID1 equals areaId.
     */
    @Delete({
        "delete from jes_report_sets s",
        "where RES_ID1 = #{areaId,jdbcType=VARCHAR} and REPORT_SET_ID in (select REPORT_SET_ID from jes_report_set  where ss_id='JRTJ' and LP_CODE=#{lpCode,jdbcType=VARCHAR})",
    })
    int deleteReportSetsByArea(@Param(value="lpCode") String lpCode,@Param(value="areaId") String areaId);
    
    /**
     * Clears every member row of all 'JRTJ' sets that carry the given LP_CODE. The jes_report_set
     * rows themselves stay.
     */
    @Delete({
        "delete from jes_report_sets s",
        "where REPORT_SET_ID in (select REPORT_SET_ID from jes_report_set  where ss_id='JRTJ' and LP_CODE=#{lpCode,jdbcType=VARCHAR})",
    })
    int deleteReportSetsByLpCode(@Param(value="lpCode") String lpCode);

}
