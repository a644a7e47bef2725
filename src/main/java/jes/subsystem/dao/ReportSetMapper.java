/*
 * MyBatis mapper for jes_report_set, where REPORT_SET_ID alone keys each report set. Rows hold the
 * owning SS_ID, LP_CODE, name, REPORT_FREQENCE, INST_ID, FITECH_RANGE_NAME and five generic
 * columns V1 to V5. Annotated methods carry their SQL inline. The selective insert and update bind
 * by name to mapper configuration statements, as does the BaseResultMap id used by the key lookup.
 */
package jes.subsystem.dao;

import jes.pub.entity.ReportSet;
import jes.subsystem.daoX.ReportSetMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ReportSetMapper extends ReportSetMapperDao {
    /**
     * Deletes by REPORT_SET_ID only and returns the count, 0 if the set does not exist.
     */
    @Delete({
        "delete from jes_report_set",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String reportSetId);

    /**
     * Stores all twelve columns, so any field left null on the record is written as NULL.
     */
    @Insert({
        "insert into jes_report_set (REPORT_SET_ID, SS_ID, ",
            "LP_CODE, REPORT_SET_NAME, ",
            "REPORT_FREQENCE, INST_ID, ",
            "FITECH_RANGE_NAME, V1, ",
            "V2, V3, V4, ",
            "V5)",
        "values (#{reportSetId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
            "#{lpCode,jdbcType=VARCHAR}, #{reportSetName,jdbcType=VARCHAR}, ",
            "#{reportFreqence,jdbcType=VARCHAR}, #{instId,jdbcType=VARCHAR}, ",
            "#{fitechRangeName,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
            "#{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, ",
            "#{v5,jdbcType=VARCHAR})"
    })
    int insert(ReportSet record);

    int insertSelective(ReportSet record);

    /**
     * Returns null when no set has this id; otherwise every column is mapped through
     * BaseResultMap.
     */
    @Select({
        "select",
        "REPORT_SET_ID, SS_ID, LP_CODE, REPORT_SET_NAME, REPORT_FREQENCE, INST_ID, FITECH_RANGE_NAME, ",
        "V1, V2, V3, V4, V5",
        "from jes_report_set",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ReportSet selectByPrimaryKey(String reportSetId);

    int updateByPrimaryKeySelective(ReportSet record);

    /**
     * Replaces every column but REPORT_SET_ID, SS_ID included, so a partly filled record blanks
     * the columns it leaves null.
     */
    @Update({
        "update jes_report_set",
        "set SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LP_CODE = #{lpCode,jdbcType=VARCHAR},",
          "REPORT_SET_NAME = #{reportSetName,jdbcType=VARCHAR},",
          "REPORT_FREQENCE = #{reportFreqence,jdbcType=VARCHAR},",
          "INST_ID = #{instId,jdbcType=VARCHAR},",
          "FITECH_RANGE_NAME = #{fitechRangeName,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR}",
        "where REPORT_SET_ID = #{reportSetId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ReportSet record);


}
