/*
 * Maps MyBatis statements onto the jes_ss_config table, whose rows are configuration items
 * identified by ITEM_ID and owned by a subsystem through SS_ID. Methods annotated with @Select,
 * @Insert, @Update or @Delete run the SQL written on them. insertSelective and
 * updateByPrimaryKeySelective carry no SQL annotation, so MyBatis must find statements with those
 * ids in the same mapper namespace. The BaseResultMap named by the selects is looked up in that
 * namespace too.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SubSystemConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SubSystemConfigMapper {
    /**
     * Deletes by ITEM_ID alone, whatever SS_ID the row belongs to; the returned count is 0 when
     * nothing matched.
     */
    @Delete({
        "delete from jes_ss_config",
        "where ITEM_ID = #{itemId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String itemId);

    /**
     * Writes all twelve columns, so a null field is stored as NULL rather than a column default;
     * ITEM_ORDER is bound as DECIMAL and every other value as VARCHAR.
     */
    @Insert({
        "insert into jes_ss_config (ITEM_ID, ITEM_NAME, ",
        "ITEM_VALUE, ITEM_TYPE, ",
        "ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
        "ITEM_DESC, ITEM_VERSION, ",
        "ITEM_GROUP, ITEM_ORDER, ",
        "ITEM_EXT, SS_ID)",
        "values (#{itemId,jdbcType=VARCHAR}, #{itemName,jdbcType=VARCHAR}, ",
        "#{itemValue,jdbcType=VARCHAR}, #{itemType,jdbcType=VARCHAR}, ",
        "#{itemTypeArguments,jdbcType=VARCHAR}, #{itemDefaultValue,jdbcType=VARCHAR}, ",
        "#{itemDesc,jdbcType=VARCHAR}, #{itemVersion,jdbcType=VARCHAR}, ",
        "#{itemGroup,jdbcType=VARCHAR}, #{itemOrder,jdbcType=DECIMAL}, ",
        "#{itemExt,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR})"
    })
    int insert(SubSystemConfig record);

    /**
     * Has no SQL annotation here; it runs only if a statement with this id exists in the mapper
     * namespace.
     */
    int insertSelective(SubSystemConfig record);

    /**
     * Returns null when no row matches; MyBatis throws if more than one row has this ITEM_ID.
     */
    @Select({
        "select",
        "ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
        "ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT, SS_ID",
        "from jes_ss_config",
        "where ITEM_ID = #{itemId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SubSystemConfig selectByPrimaryKey(String itemId);

    int updateByPrimaryKeySelective(SubSystemConfig record);

    /**
     * Overwrites every column except ITEM_ID and SS_ID, nulls included. SS_ID is part of the WHERE
     * clause, so a record whose ssId differs from the stored row updates 0 rows, and an item
     * cannot be moved to another subsystem through this call.
     */
    @Update({
        "update jes_ss_config",
        "set ITEM_NAME = #{itemName,jdbcType=VARCHAR},",
          "ITEM_VALUE = #{itemValue,jdbcType=VARCHAR},",
          "ITEM_TYPE = #{itemType,jdbcType=VARCHAR},",
          "ITEM_TYPE_ARGUMENTS = #{itemTypeArguments,jdbcType=VARCHAR},",
          "ITEM_DEFAULT_VALUE = #{itemDefaultValue,jdbcType=VARCHAR},",
          "ITEM_DESC = #{itemDesc,jdbcType=VARCHAR},",
          "ITEM_VERSION = #{itemVersion,jdbcType=VARCHAR},",
          "ITEM_GROUP = #{itemGroup,jdbcType=VARCHAR},",
          "ITEM_ORDER = #{itemOrder,jdbcType=DECIMAL},",
          "ITEM_EXT = #{itemExt,jdbcType=VARCHAR}",
        "WHERE ITEM_ID = #{itemId,jdbcType=VARCHAR} AND SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SubSystemConfig record);
    
    /**
     * Returns an empty list for an SS_ID with no items; rows are sorted by ITEM_GROUP, then by
     * ITEM_ORDER within each group.
     */
    @Select({
        "select",
        "ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
        "ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT, SS_ID",
        "from jes_ss_config",
        "where SS_ID = #{ssid,jdbcType=VARCHAR}  ORDER BY ITEM_GROUP,ITEM_ORDER"
    })
    @ResultMap("BaseResultMap")
    List<SubSystemConfig> selectBySsid(String ssid);

    /**
     * The foreach splits ssids with String.split on the three-character separator ',' (quote,
     * comma, quote). So "S1','S2" yields IN (?, ?) bound to S1 and S2, while "S1,S2" stays one
     * value that matches only an SS_ID equal to that whole text. No ORDER BY is given, so the
     * database decides the row order.
     */
    @Select({
        "<script>",
        "select",
        "ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
        "ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT, SS_ID",
        "from jes_ss_config",
        "WHERE SS_ID IN",
        "<foreach item='ssid' collection=\"ssids.split(&quot;','&quot;)\" open='(' separator=',' close=')'>",
        "#{ssid,jdbcType=VARCHAR}",
        "</foreach>",
        "</script>"
    })
    @ResultMap("BaseResultMap")
    List<SubSystemConfig> selectBySsids(@Param("ssids")String ssids);
    
    /**
     * Uses the same filter and order as selectBySsid, but selects every column and leaves the
     * column-to-field mapping to BaseResultMap.
     */
    @Select("select * from jes_ss_config  where SS_ID=#{ssId} ORDER BY item_group,item_order")
    @ResultMap("BaseResultMap")
    List<SubSystemConfig> getAll(String ssId);
}
