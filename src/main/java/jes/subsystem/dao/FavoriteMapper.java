/*
 * Holds the MyBatis statements for saved favorites in jes_favorite, one row per object id, object
 * type, SS_ID and user. Delete and select take a whole Favorite as the key and read only its four
 * key fields from it.
 */
package jes.subsystem.dao;

import jes.pub.entity.Favorite;
import jes.subsystem.daoX.FavoriteMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FavoriteMapper extends FavoriteMapperDAO{
    /**
     * Returns the number of rows removed, which is 0 when no such favorite exists.
     */
    @Delete({
        "delete from jes_favorite",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and OBJECT_TYPE = #{objectType,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(Favorite key);

    @Insert({
        "insert into jes_favorite (OBJECT_ID, OBJECT_TYPE, ",
          "SS_ID, USER_ID, FOLDER, ",
          "OBJECT_NAME, OBJECT_VALUE)",
        "values (#{objectId,jdbcType=VARCHAR}, #{objectType,jdbcType=VARCHAR}, ",
          "#{ssId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, #{folder,jdbcType=VARCHAR}, ",
          "#{objectName,jdbcType=VARCHAR}, #{objectValue,jdbcType=VARCHAR})"
    })
    int insert(Favorite record);

    int insertSelective(Favorite record);

    /**
     * The unqualified BaseResultMap resolves within this mapper's own namespace; a missing row
     * yields null.
     */
    @Select({
        "select",
        "OBJECT_ID, OBJECT_TYPE, SS_ID, USER_ID, FOLDER, OBJECT_NAME, OBJECT_VALUE",
        "from jes_favorite",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and OBJECT_TYPE = #{objectType,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    Favorite selectByPrimaryKey(Favorite key);

    int updateByPrimaryKeySelective(Favorite record);

    /**
     * FOLDER, OBJECT_NAME and OBJECT_VALUE are rewritten together, so a null field clears its
     * column. Moving a favorite to another folder therefore needs its name and value filled in as
     * well.
     */
    @Update({
        "update jes_favorite",
        "set FOLDER = #{folder,jdbcType=VARCHAR},",
          "OBJECT_NAME = #{objectName,jdbcType=VARCHAR},",
          "OBJECT_VALUE = #{objectValue,jdbcType=VARCHAR}",
        "where OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and OBJECT_TYPE = #{objectType,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(Favorite record);
}
