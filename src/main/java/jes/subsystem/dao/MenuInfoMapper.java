/*
 * MyBatis mapper for the jes_menu_info table, whose rows are keyed by the pair MENU_ID and SS_ID,
 * so every key-based statement filters on both columns. The annotated methods carry their SQL
 * inline. The selective insert and update have no annotation, so MyBatis binds them by method name
 * to statements in the mapper configuration, where the BaseResultMap id is also resolved.
 */
package jes.subsystem.dao;

import jes.pub.entity.MenuInfo;
import jes.pub.entity.MenuInfoKey;
import jes.subsystem.daoX.MenuInfoMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MenuInfoMapper extends MenuInfoMapperDAO {
    /**
     * Returns the affected row count, so 0 means no row had that MENU_ID and SS_ID pair.
     */
    @Delete({
        "delete from jes_menu_info",
        "where MENU_ID = #{menuId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(MenuInfoKey key);

    /**
     * Writes all nine columns as given, so a null field is stored as NULL rather than skipped.
     */
    @Insert({
        "insert into jes_menu_info (MENU_ID, SS_ID, ",
            "MENU_NAME, PARENT_ID, ",
            "DISPLAY, MENU_URL, ",
            "SYS_ADMIN_ONLY, SS_ADMIN_ONLY, ",
            "SHOW_TYPE)",
        "values (#{menuId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
            "#{menuName,jdbcType=VARCHAR}, #{parentId,jdbcType=VARCHAR}, ",
            "#{display,jdbcType=VARCHAR}, #{menuUrl,jdbcType=VARCHAR}, ",
            "#{sysAdminOnly,jdbcType=VARCHAR}, #{ssAdminOnly,jdbcType=VARCHAR}, ",
            "#{showType,jdbcType=VARCHAR})"
    })
    int insert(MenuInfo record);

    int insertSelective(MenuInfo record);

    @Select({
        "select",
        "MENU_ID, SS_ID, MENU_NAME, PARENT_ID, DISPLAY, MENU_URL, SYS_ADMIN_ONLY, SS_ADMIN_ONLY, ",
        "SHOW_TYPE",
        "from jes_menu_info",
        "where MENU_ID = #{menuId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    MenuInfo selectByPrimaryKey(MenuInfoKey key);

    int updateByPrimaryKeySelective(MenuInfo record);

    /**
     * Overwrites every non-key column from the record, so a null field clears that column; MENU_ID
     * and SS_ID only pick the row.
     */
    @Update({
        "update jes_menu_info",
        "set MENU_NAME = #{menuName,jdbcType=VARCHAR},",
          "PARENT_ID = #{parentId,jdbcType=VARCHAR},",
          "DISPLAY = #{display,jdbcType=VARCHAR},",
          "MENU_URL = #{menuUrl,jdbcType=VARCHAR},",
          "SYS_ADMIN_ONLY = #{sysAdminOnly,jdbcType=VARCHAR},",
          "SS_ADMIN_ONLY = #{ssAdminOnly,jdbcType=VARCHAR},",
          "SHOW_TYPE = #{showType,jdbcType=VARCHAR}",
        "where MENU_ID = #{menuId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(MenuInfo record);

    /**
     * Maps only four columns through SQL aliases named like the properties instead of
     * BaseResultMap, so the returned MenuInfo leaves the other fields unset; null if no row
     * matches.
     */
    @Select("select MENU_ID as menuId,MENU_NAME as menuName,PARENT_ID as parentId,MENU_URL as menuUrl " +
    		"from jes_menu_info where MENU_ID = #{menuId,jdbcType=VARCHAR} and SS_ID = #{ssId,jdbcType=VARCHAR}")
	public MenuInfo getMenuInfoByMenuId(MenuInfoKey key);
}
