/*
 * MyBatis mapper for jes_role_resource, keyed by RES_ID alone, linking a resource to a ROLE_ID
 * with an implementation id and name under an SS_ID. Key-based reads, writes and deletes carry
 * their SQL inline. The selective insert and update and the BaseResultMap id are resolved by name
 * from the mapper configuration.
 */
package jes.subsystem.dao;

import jes.pub.entity.RoleResource;
import jes.subsystem.daoX.RoleResourceMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface RoleResourceMapper extends RoleResourceMapperDAO {
    /**
     * RES_ID is the whole key, so this removes at most one row, returning 0 when the id is absent.
     */
    @Delete({
        "delete from jes_role_resource",
        "where RES_ID = #{resId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String resId);

    /**
     * Inserts all five columns; a null field becomes NULL instead of falling back to a default.
     */
    @Insert({
        "insert into jes_role_resource (RES_ID, ROLE_ID, ",
            "RES_IMP_ID, RES_IMP_NAME, ",
            "SS_ID)",
        "values (#{resId,jdbcType=VARCHAR}, #{roleId,jdbcType=VARCHAR}, ",
            "#{resImpId,jdbcType=VARCHAR}, #{resImpName,jdbcType=VARCHAR}, ",
            "#{ssId,jdbcType=VARCHAR})"
    })
    int insert(RoleResource record);

    int insertSelective(RoleResource record);

    @Select({
        "select",
        "RES_ID, ROLE_ID, RES_IMP_ID, RES_IMP_NAME, SS_ID",
        "from jes_role_resource",
        "where RES_ID = #{resId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    RoleResource selectByPrimaryKey(String resId);

    int updateByPrimaryKeySelective(RoleResource record);

    /**
     * Overwrites ROLE_ID, RES_IMP_ID, RES_IMP_NAME and SS_ID together, so moving a resource to
     * another role needs the other fields filled in too.
     */
    @Update({
        "update jes_role_resource",
        "set ROLE_ID = #{roleId,jdbcType=VARCHAR},",
          "RES_IMP_ID = #{resImpId,jdbcType=VARCHAR},",
          "RES_IMP_NAME = #{resImpName,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where RES_ID = #{resId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(RoleResource record);
}
