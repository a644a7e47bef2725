/*
 * MyBatis mapper interface whose annotated SQL reads, deletes and inserts role-permission rows in
 * jes_role_resource, plus a parallel jes_role_resource_eyes table. Row-returning selects map
 * through the result map named BaseResultMap, and selectUserDepart returns one department column
 * for a user. Methods taking one RoleResource bind its roleId, resId, resImpId and ssId properties
 * by name, while the multi-argument methods bind positionally, so #{0} is the first Java argument,
 * #{1} the second and so on. Swapping argument order at a call site silently matches the wrong
 * columns. The selectByAllPrimaryKey pair return null when no row matches the four key columns,
 * and MyBatis raises an error if several rows match.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.RoleResource;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 角色资源的数据访问接口。
 *
 */
public interface RoleResourceMapperDAO {
	/**
	 *  查找用户所在部门
	 * @param userId
	 */
	@Select("select DEPART_ID from jes_user where user_ID=#{userId,jdbcType=VARCHAR}")
	public String selectUserDepart(String userId);
	  /**
	   * 获得所有角色的菜单权限.
	   * @return 角色的列表。
	   */
	  @ResultMap("BaseResultMap")
	  @Select({
	      "select res_imp_id,role_id,ss_id from jes_role_resource where  RES_ID='MENU' order by ss_id,role_id"
	  })
	  List<RoleResource> selectRoleMenu();

    /**
       * 获得所有角色权限.
       * @return 角色的列表。
       */
      @ResultMap("BaseResultMap")
      @Select({
          "select * from jes_role_resource order by ss_id,role_id"
      })
      List<RoleResource> getAll();

      
      /**
       * 根据角色ID获得权限
       * @param roleId
       */
      @ResultMap("BaseResultMap")
      @Select({
          "select * from jes_role_resource where role_id=#{roleId,jdbcType=VARCHAR}"
      })
      List<RoleResource> selectByRoleId(String roleId);
  
    
    /**
	 * 根据角色ID获得该角色拥有的资源实现ID.
	 * @param roleId 角色ID
	 * @return 资源实现ID的列表。
	 */
	@Select({"select RES_IMP_ID from jes_role_resource where role_id=#{roleId,jdbcType=VARCHAR}"})
	List<String> selectResImpIdByRoleId(String roleId);

  /**
   * 根据主键查询，判断权限数据是否存在
   * @param roleResource
   */
  @ResultMap("BaseResultMap")
@Select({
    "select * from jes_role_resource where role_id=#{roleId,jdbcType=VARCHAR} and res_id=#{resId,jdbcType=VARCHAR} and res_imp_id=#{resImpId,jdbcType=VARCHAR} and ss_id=#{ssId,jdbcType=VARCHAR}"
})
RoleResource selectByAllPrimaryKey(RoleResource roleResource);
  
  /**
   * 根据主键查询，判断eyes表权限数据是否存在
   * @param roleResource
   */
  @ResultMap("BaseResultMap")
@Select({
  "select * from jes_role_resource_eyes where role_id=#{roleId,jdbcType=VARCHAR} and res_id=#{resId,jdbcType=VARCHAR} and res_imp_id=#{resImpId,jdbcType=VARCHAR} and ss_id=#{ssId,jdbcType=VARCHAR}"
})
RoleResource selectByAllPrimaryKeyEyes(RoleResource roleResource);

  /**
   * 删除权限
   * @param roleResource
   * @return 删除个数。
   */

  @Delete({
      "delete from jes_role_resource where role_id=#{roleId,jdbcType=VARCHAR} and res_id=#{resId,jdbcType=VARCHAR} and res_imp_id=#{resImpId,jdbcType=VARCHAR} and ss_id=#{ssId,jdbcType=VARCHAR}"
  })
  int deleteByAllPrimaryKey(RoleResource roleResource);
    
  /**
   * 删除所有角色权限，用于更新角色权限
   * @param roleId
   * @param ssId
   * @return 删除个数。
   */
  @Delete({
      "delete from jes_role_resource where role_id=#{0} and ss_id=#{1}"
  })
  int deleteResByRole(String roleId,String ssId);
  
  
  /**
   * 删除角色某一类型的权限，用于更新角色权限
   * @param roleId
   * @param resId
   * @param ssId
   * @return 删除个数。
   */
  @Delete({
      "delete from jes_role_resource where role_id=#{0} and res_id=#{1} and ss_id=#{2}"
  })
  int deleteResByRoleResId(String roleId,String resId,String ssId);
  
  
  /**
   * 返回eyes表中某一类型的权限列表，用于更新角色权限
   * @param roleId
   * @param resId
   * @param ssId
   * @return 权限列表。
   */
  @ResultMap("BaseResultMap")
@Select({
      "select * from jes_role_resource_eyes where role_id=#{0} and res_id=#{1} and ss_id=#{2}"
  })
  List<RoleResource> selectResByRoleResIdEyes(String roleId,String resId,String ssId);
  
  /**
   *根据resImpId，删除roleResource选项
   * @param resImpId
   * @return 删除个数。
   */
  @Delete({
      "delete from jes_role_resource where res_imp_id=#{0}"
  })
  int deleteRoleResourceByResImpId(String resImpId);

  /**
   * Writes one row into the eyes table only, never into jes_role_resource, and returns the
   * affected row count, normally 1. It also stores resImpName, which no WHERE clause here filters
   * on. Nothing in this statement checks for an existing row, but selectByAllPrimaryKeyEyes
   * matches the same four key values. For example, role R1, resource MENU, implementation M01 and
   * subsystem S1 can be looked up first to avoid inserting a duplicate.
   */
  @Insert({
    "insert into jes_role_resource_eyes (RES_ID, ROLE_ID, ",
    "RES_IMP_ID, RES_IMP_NAME, ",
    "SS_ID)",
    "values (#{resId,jdbcType=VARCHAR}, #{roleId,jdbcType=VARCHAR}, ",
    "#{resImpId,jdbcType=VARCHAR}, #{resImpName,jdbcType=VARCHAR}, ",
    "#{ssId,jdbcType=VARCHAR})"
})
int insertEyes(RoleResource roleResource);
}
