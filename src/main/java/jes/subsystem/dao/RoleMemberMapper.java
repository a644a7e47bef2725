/*
 * Adds jes_role_member rows linking a role to a member and member type. Only the plain insert
 * carries SQL here; both selective variants bind by name to statements in the mapper
 * configuration.
 */
package jes.subsystem.dao;

import jes.pub.entity.RoleMember;
import jes.subsystem.daoX.RoleMemberMapperDao;

import org.apache.ibatis.annotations.Insert;

public interface RoleMemberMapper extends RoleMemberMapperDao {
    /**
     * Writes all four columns, so nulls are stored as NULL.
     */
    @Insert({
        "insert into jes_role_member (SS_ID, ROLE_ID, ",
            "ROLE_MEMBER, MEMBER_TYPE)",
        "values (#{ssId,jdbcType=VARCHAR}, #{roleId,jdbcType=VARCHAR}, ",
            "#{roleMember,jdbcType=VARCHAR}, #{memberType,jdbcType=VARCHAR})"
    })
    int insert(RoleMember record);

    int insertSelective(RoleMember record);
    
    int insertSelectiveEyes(RoleMember record);
}
