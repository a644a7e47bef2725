/*
 * Maps MyBatis statements onto jes_inst_summary_types. Each row is a named summary type owned by a
 * subsystem through SS_ID, with LAST_MODIFY_DATE stored as VARCHAR. The relation trees for each
 * type live in jes_inst_summary_rela, which none of these statements touch, so deleting a type
 * here leaves its relations in place.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SummaryType;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SummaryTypeMapper {
    @Delete({
        "delete from jes_inst_summary_types",
        "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String summaryTypeId);

    /**
     * Writes all four columns as given, so LAST_MODIFY_DATE is whatever text the caller puts in
     * the record.
     */
    @Insert({
        "insert into jes_inst_summary_types (SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME, ",
        "SS_ID, LAST_MODIFY_DATE)",
        "values (#{summaryTypeId,jdbcType=VARCHAR}, #{summaryTypeName,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{lastModifyDate,jdbcType=VARCHAR})"
    })
    int insert(SummaryType record);

    /**
     * Has no SQL annotation here; MyBatis resolves it by id in the mapper namespace.
     */
    int insertSelective(SummaryType record);

    @Select({
        "select",
        "SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME, SS_ID, LAST_MODIFY_DATE",
        "from jes_inst_summary_types",
        "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SummaryType selectByPrimaryKey(String summaryTypeId);
    
    /**
     * Looks a type up by name. It returns null when no type has the name, and MyBatis throws if
     * two types share it.
     */
    @Select({
        "select",
        "SUMMARY_TYPE_ID, SUMMARY_TYPE_NAME, SS_ID, LAST_MODIFY_DATE",
        "from jes_inst_summary_types",
        "where SUMMARY_TYPE_Name = #{summaryTypeName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SummaryType selectBySummaryTypeName(String summaryTypeName);

    int updateByPrimaryKeySelective(SummaryType record);

    /**
     * Overwrites name, owning subsystem and date together, so a null field in the record clears
     * that column.
     */
    @Update({
        "update jes_inst_summary_types",
        "set SUMMARY_TYPE_NAME = #{summaryTypeName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR}",
        "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SummaryType record);
    
    /**
     * Returns every type of every subsystem, in no guaranteed order.
     */
    @Select("select * from jes_inst_summary_types")
    @ResultMap("BaseResultMap")
    List<SummaryType> getSummaryTypes();
    
    /**
     * Includes types of the subsystem that have no relation rows yet.
     */
    @Select("select * from jes_inst_summary_types where ss_id = #{ssId,jdbcType=VARCHAR}")
    @ResultMap("BaseResultMap")
    List<SummaryType> getSummaryTypesBySsId(String ssId);
}
