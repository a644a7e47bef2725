/*
 * Reads the depend types from vine_depend_type, and reads or deletes vine_depend_info rows
 * identified by SS_ID, BUS_ID and FOR_WHAT together.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.DependInfo;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface DependInfoMapperDao {

    /**
     * Returns raw column maps, so each key is a column name as the driver reports it.
     */
    @Select("select * from vine_depend_type")
    List<Map<String, String>> getDependTypeList();
    
    
    @Select({
        "select",
        "SS_ID, BUS_ID, DEPEND_TYPE, FLAG_ID, FOR_WHAT, BUS_TYPE, PARAM",
        "from vine_depend_info",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and BUS_ID = #{busId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<DependInfo> selectBy3Key(@Param("ssId")String ssId,@Param("busId") String busId,@Param("forWhat") String forWhat);
    
    
    /**
     * Uses the same three-column filter as selectBy3Key, so it deletes exactly the rows that query
     * returns. A key with no match deletes nothing and returns 0.
     */
    @Delete({
        "delete from vine_depend_info",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and BUS_ID = #{busId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int deleteBy3Key(@Param("ssId")String ssId,@Param("busId") String busId,@Param("forWhat") String forWhat);
}
