/*
 * MyBatis mapper for jes_ss_admin, keyed by the pair SS_ID and USER_ID, recording a user's admin
 * level and technical and business admin flags. It lists all rows, finds a user's business-admin
 * rows, and deletes by key or every row of a user. It extends no other mapper. Reads use the
 * BaseResultMap id from the mapper configuration, where the selective methods are also bound.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SsAdmin;
import jes.pub.entity.SsAdminKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SsAdminMapper {
    /**
     * Returns every row with no filter or order.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_ss_admin ")
    List<SsAdmin> list();

    /**
     * Only rows with bus_admin exactly 'Y' count, so an empty list means the user has no
     * business-admin entry.
     */
    @ResultMap("BaseResultMap")
    @Select("select * from jes_ss_admin where user_id=#{userId,jdbcType=VARCHAR} and bus_admin='Y'")
    List<SsAdmin> getSsAdminByUserId(String userId);


    /**
     * Binds the single argument positionally as #{0} and removes every row for the user, whatever
     * its SS_ID.
     */
    @Delete("delete from jes_ss_admin where user_id = #{0} ")
    int deleteByUserId(String userId);

    @Delete({
        "delete from jes_ss_admin",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(SsAdminKey key);

    /**
     * ADMIN_LEVEL is bound as DECIMAL while the other four columns are strings.
     */
    @Insert({
        "insert into jes_ss_admin (SS_ID, USER_ID, ",
            "ADMIN_LEVEL, TECH_ADMIN, ",
            "BUS_ADMIN)",
        "values (#{ssId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
            "#{adminLevel,jdbcType=DECIMAL}, #{techAdmin,jdbcType=VARCHAR}, ",
            "#{busAdmin,jdbcType=VARCHAR})"
    })
    int insert(SsAdmin record);

    int insertSelective(SsAdmin record);

    @Select({
        "select",
        "SS_ID, USER_ID, ADMIN_LEVEL, TECH_ADMIN, BUS_ADMIN ",
        "from jes_ss_admin",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SsAdmin selectByPrimaryKey(SsAdminKey key);

    int updateByPrimaryKeySelective(SsAdmin record);

    /**
     * Changes only the level and the two flags; SS_ID and USER_ID just select the row.
     */
    @Update({
        "update jes_ss_admin",
        "set ADMIN_LEVEL = #{adminLevel,jdbcType=DECIMAL},",
          "TECH_ADMIN = #{techAdmin,jdbcType=VARCHAR},",
          "BUS_ADMIN = #{busAdmin,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SsAdmin record);
}
