package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.RoleMember;
import jes.subsystem.dao.SysSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * 角色成员的数据访问接口。
 *
 */
public interface RoleMemberMapperDao {
    /**
     * 获得以用户的用户角色列表（多个）。
     * @param roleMember 角色成员实体类。
     * @return 角色id。
     */
    @Select("select role_id from jes_role_member where  role_member=#{roleMember,jdbcType=VARCHAR} and ss_id=#{ssId,jdbcType=VARCHAR}")
    List<String> getRole(RoleMember roleMember);
    
    /**
     * 获得一个角色的用户列表（多个）。
     * @param roleMember 角色成员实体类。
     * @return 用户id列表。
     */
    @Select("SELECT role_member FROM jes_role_member where role_id=#{roleId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR} and member_type=#{memberType,jdbcType=VARCHAR}")
    List<String> getRoleMemberRelation(RoleMember roleMember);
    
    /**
     * 获得一个角色的用户列表（多个），查询eyes表。
     * @param roleMember 角色成员实体类。
     * @return 用户id列表。
     */
    @Select("SELECT role_member FROM jes_role_member_eyes where role_id=#{roleId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR} and member_type=#{memberType,jdbcType=VARCHAR}")
    List<String> getRoleMemberRelationEyes(RoleMember roleMember);
    
    /**
     * 查询USERID和USERNAME
     * @param params
     */
    @Select("SELECT r.role_member USERID,u.user_cname USERNAME  FROM jes_role_member r "
    		+ " inner join jes_user u on u.user_id = r.role_member and INST_ID in(select INST_ID from jes_inst_authority where SS_ID =#{ssId,jdbcType=VARCHAR}  and user_id=#{userId,jdbcType=VARCHAR}) "
    		+ " where r.role_id=#{roleId,jdbcType=VARCHAR} and r.SS_ID=#{ssId,jdbcType=VARCHAR}  and r.member_type=#{memberType,jdbcType=VARCHAR}")
    List<Map<String, String>> getRoleMemberRelation2ByAuth(Map<String, String> params);
    
    /**
     * 查询USERID和USERNAME
     * @param params
     */
    @Select("SELECT r.role_member USERID,u.user_cname USERNAME  FROM jes_role_member_eyes r "
    		+ " inner join jes_user u on u.user_id = r.role_member and INST_ID in(select INST_ID from jes_inst_authority where SS_ID =#{ssId,jdbcType=VARCHAR}  and user_id=#{userId,jdbcType=VARCHAR}) "
    		+ " where r.role_id=#{roleId,jdbcType=VARCHAR} and r.SS_ID=#{ssId,jdbcType=VARCHAR}  and r.member_type=#{memberType,jdbcType=VARCHAR}")
    List<Map<String, String>> getRoleMemberRelation2ByAuthEyes(Map<String, String> params);
    
    /**
     * 查询完整USERID和USERNAME
     * @param params
     */
    @Select("SELECT r.role_member USERID,u.user_cname USERNAME  FROM jes_role_member r "
    		+ " inner join jes_user u on u.user_id = r.role_member "
    		+ " where r.role_id=#{roleId,jdbcType=VARCHAR} and r.SS_ID=#{ssId,jdbcType=VARCHAR}  and r.member_type=#{memberType,jdbcType=VARCHAR}")
    List<Map<String, String>> getRoleMemberRelation2(Map<String, String> params);
    
    /**
     * 查询完整USERID和USERNAME
     * @param params
     */
    @Select("SELECT r.role_member USERID,u.user_cname USERNAME  FROM jes_role_member_eyes r "
    		+ " inner join jes_user u on u.user_id = r.role_member "
    		+ " where r.role_id=#{roleId,jdbcType=VARCHAR} and r.SS_ID=#{ssId,jdbcType=VARCHAR}  and r.member_type=#{memberType,jdbcType=VARCHAR}")
    List<Map<String, String>> getRoleMemberRelation2Eyes(Map<String, String> params);
    
    /**
     * 删除角色用户关系。
     * @param roleMember 角色成员实体类。
     * @return 删除个数。
     */
    @Delete("delete from jes_role_member where ss_id=#{ssId,jdbcType=VARCHAR} and role_id=#{roleId,jdbcType=VARCHAR} and role_member=#{roleMember,jdbcType=VARCHAR} and member_type=#{memberType,jdbcType=VARCHAR}")
    int deleteRoleMemberRelation(RoleMember roleMember);
    
    /**
     * 获得角色类型。
     * @param roleId 角色id。
     * @return 角色类型。
     */
    @Select("select a.role_type from jes_auth_role a  where role_id = #{roleId,jdbcType=VARCHAR}")
    String getRoleType(String roleId);

    /**
     * 分页查询角色成员关系
     * @param rowBounds,roleMember
     */
    @SelectProvider(type = SysSqlProvider.class, method = "getRoleRelations")
    List<HashMap<String, String>> getRoleRelations(RowBounds rowBounds, RoleMember roleMember);

    /**
     * 分页查询eyes表的角色成员关系
     * @param rowBounds,roleMember
     */
    @SelectProvider(type = SysSqlProvider.class, method = "getRoleRelationsEyes")
    List<HashMap<String, String>> getRoleRelationsEyes(RowBounds rowBounds, RoleMember roleMember);
    
    /**
     * 查询角色成员关系的总记录数
     */
    @Select("select count(*) from jes_role_member where ROLE_ID=#{roleId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}")
    int getCount(RoleMember roleMember);

    /**
     * 查询eyes表角色成员关系的总记录数
     */
    @Select("select count(*) from jes_role_member_eyes where ROLE_ID=#{roleId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}")
    int getCountEyes(RoleMember roleMember);


    /**
     * 删除角色的所有成员
     * @param roleId
     */
    @Delete("delete from jes_role_member where role_id=#{roleId,jdbcType=VARCHAR}")
    void deleteRoleMember(String roleId);
    
    /**
     * 根据用户ID删除其所有用户类型的角色成员关系
     * @param roleMember
     */
    @Delete("delete from jes_role_member where ROLE_MEMBER=#{0} and MEMBER_TYPE='P'")
    void deleteRoleMemberByMember(String roleMember);
    
    /**
     * 根据主键查询角色成员关系
     * @param params
     */
    @ResultMap("BaseResultMap")
    @Select(" select * from jes_role_member where ROLE_ID = #{roleId,jdbcType=VARCHAR} and ROLE_MEMBER = #{roleMember,jdbcType=VARCHAR} ")
    List<RoleMember> selectByPrimaryKey( Map<String , String> params);
    
    /**
     * 根据主键查询eyes表角色成员关系
     * @param params
     */
    @ResultMap("BaseResultMap")
    @Select(" select * from jes_role_member_eyes where ROLE_ID = #{roleId,jdbcType=VARCHAR} and ROLE_MEMBER = #{roleMember,jdbcType=VARCHAR} ")
    List<RoleMember> selectByPrimaryKeyEyes( Map<String , String> params);
    
    /**
     * 查询roleID里成员为p的user
     */
    @Select("<script>SELECT distinct role_member FROM jes_role_member where role_id in <foreach collection=\"roleId.replace('\\'', ' ').trim().split('\\\\s*,\\\\s*')\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id,jdbcType=VARCHAR}</foreach> and (member_type='p' or member_type='P')</script>")
	List<String> getRoleMemberByRoleId(@Param("roleId")String roleId);
}
