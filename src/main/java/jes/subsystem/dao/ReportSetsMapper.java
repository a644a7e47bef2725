/*
 * MyBatis mapper for jes_report_sets, rows keyed by REPORT_SET_ID together with RES_ID1 and
 * RES_ID2 and carrying RES_NAME1 and RES_NAME2. Besides key-based CRUD it lists rows by RES_ID1 or
 * by REPORT_SET_ID and bulk-updates names, where every matching row changes. The set-id move reads
 * record.reportSetId2 as the new id and record.reportSetId as the old one, and matches rows whose
 * RES_ID1 and RES_ID2 both equal the given resId1. The two- and three-string updates bind by
 * position, #{0} being the first argument, so argument order must stay fixed.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.ReportSets;
import jes.pub.entity.ReportSetsKey;
import jes.subsystem.daoX.ReportSetsMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ReportSetsMapper extends ReportSetsMapperDao {
    /**
     * All three key columns must match, so a key with one field wrong or null deletes nothing and
     * returns 0.
     */
    @Delete({
        "delete from jes_report_sets",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
          "and RES_ID2 = #{resId2,jdbcType=VARCHAR}",
          "and RES_ID1 = #{resId1,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ReportSetsKey key);

    /**
     * Inserts the three key columns and both names; a duplicate key triple is left to the database
     * to reject.
     */
    @Insert({
        "insert into jes_report_sets (REPORT_SET_ID, RES_ID2, ",
            "RES_ID1, RES_NAME1, ",
            "RES_NAME2)",
        "values (#{reportSetId,jdbcType=VARCHAR}, #{resId2,jdbcType=VARCHAR}, ",
            "#{resId1,jdbcType=VARCHAR}, #{resName1,jdbcType=VARCHAR}, ",
            "#{resName2,jdbcType=VARCHAR})"
    })
    int insert(ReportSets record);

    /**
     * Has no annotation, so MyBatis binds it by name to a statement in the mapper configuration.
     */
    int insertSelective(ReportSets record);

    /**
     * Needs the full three-column key; returns null when no row matches it.
     */
    @Select({
        "select",
        "REPORT_SET_ID, RES_ID2, RES_ID1, RES_NAME1, RES_NAME2",
        "from jes_report_sets",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
          "and RES_ID2 = #{resId2,jdbcType=VARCHAR}",
          "and RES_ID1 = #{resId1,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ReportSets selectByPrimaryKey(ReportSetsKey key);

    /**
     * Resolved by method name from the mapper configuration, like insertSelective.
     */
    int updateByPrimaryKeySelective(ReportSets record);

    /**
     * Only the two name columns change; the key columns just locate the row, so re-keying needs
     * updateReportSetsByResId1.
     */
    @Update({
        "update jes_report_sets",
        "set RES_NAME1 = #{resName1,jdbcType=VARCHAR},",
          "RES_NAME2 = #{resName2,jdbcType=VARCHAR}",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}",
          "and RES_ID2 = #{resId2,jdbcType=VARCHAR}",
          "and RES_ID1 = #{resId1,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ReportSets record);

    /**
     * 根据resId1和REPORT_SET_ID更新REPORT_SET_ID
     * @param record
     * @param resId1
     */
    @Update("UPDATE jes_report_sets SET REPORT_SET_ID = #{record.reportSetId2,jdbcType=VARCHAR} WHERE RES_ID1 = #{resId1,jdbcType=VARCHAR} AND RES_ID2 = #{resId1,jdbcType=VARCHAR}" +
            " AND REPORT_SET_ID = #{record.reportSetId,jdbcType=VARCHAR}")
    int updateReportSetsByResId1(@Param("record") ReportSets record , @Param("resId1") String resId1);

    /**
     * 根据resId1查找报告集编号
     * @param resId1
     */
    @Select({
            "select",
            "REPORT_SET_ID, RES_ID2, RES_ID1, RES_NAME1, RES_NAME2",
            "from jes_report_sets where RES_ID1 = #{resId1,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<ReportSets> selectByresId1(String resId1);

    /**
     * 根据reportSetId查找所有指标编号和名称
     * @param reportSetId
     */
    @Select({
            "select",
            "REPORT_SET_ID, RES_ID2, RES_ID1, RES_NAME1, RES_NAME2",
            "from jes_report_sets where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<ReportSets> selectByresReportSetId(String reportSetId);

    /**
     * 根据reportSetId更新resName1
     * @param record
     */
    @Update("UPDATE jes_report_sets SET RES_NAME1 = #{resName1,jdbcType=VARCHAR} WHERE REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}")
    int updateReportSetsByReportSetId(ReportSets record);

    /**
     * 根据resId1和reportSetId更新resName1
     * @param resId1
     * @param resName1
     * @param reportSetId
     */
    @Update("UPDATE jes_report_sets SET RES_NAME1 = #{1} WHERE RES_ID1 = #{0} and REPORT_SET_ID=#{2}")
    int updateReportSetsByresIdReportRSetId(String resId1,String resName1, String reportSetId);

    /**
     * 根据resId1更新resName1
     * @param resId1
     * @param resName1
     */
    @Update("UPDATE jes_report_sets SET RES_NAME1 = #{1} WHERE RES_ID1 = #{0} ")
    int updateReportSetsByresId1(String resId1,String resName1);
    
}
