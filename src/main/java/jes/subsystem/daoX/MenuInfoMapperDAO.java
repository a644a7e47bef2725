/*
 * Reads menu rows of jes_menu_info filtered by role membership or subsystem, pages them through
 * SysSqlProvider, and updates a menu's display and admin-only flags.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MenuInfo;
import jes.subsystem.dao.SysSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface MenuInfoMapperDAO {
	/**
	 * Returns the menus granted to the member through jes_role_member and jes_role_resource
	 * entries with RES_ID 'MENU', plus the direct parent of each, all within the subsystem; the
	 * condition map must hold ssId and roleMember. E.g. a granted menu whose PARENT_ID is P brings
	 * in P as well, but not P's own parent.
	 */
	@ResultMap("BaseResultMap")
	@Select("SELECT * FROM jes_menu_info where menu_id in(select PARENT_ID from jes_menu_info where SS_ID=#{ssId,jdbcType=VARCHAR} and MENU_ID IN(select r.res_imp_id from jes_role_resource r where  RES_ID='MENU' and SS_ID=#{ssId,jdbcType=VARCHAR} and role_id in(SELECT m.role_id FROM jes_role_member m where role_member=#{roleMember,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}) ) )"+
			"or menu_id in(select menu_id from jes_menu_info where SS_ID=#{ssId,jdbcType=VARCHAR} and MENU_ID IN(select r.res_imp_id from jes_role_resource r where  RES_ID='MENU' and SS_ID=#{ssId,jdbcType=VARCHAR} and role_id in(SELECT m.role_id FROM jes_role_member m where role_member=#{roleMember,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}) ) )"+
			"order by menu_id")
	public List<MenuInfo> selectMenuByMember(Map<String, String> condition);
	
	/**
	 * Only menus with display 'Y' are returned.
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from jes_menu_info where ss_id=#{ssId,jdbcType=VARCHAR} and display = 'Y' order by menu_id")
	public List<MenuInfo> selectBySsId(String ssId);
	
	@ResultMap("BaseResultMap")
	@Select("select * from jes_menu_info  order by ss_id,menu_id")
	public List<MenuInfo> selectAllMenu();
	
	@SelectProvider(type=SysSqlProvider.class, method="countMenu")
	public int selectCount(Map<String, String> condition);
	
	/**
	 * RowBounds sets the page window; selectCount takes the same condition map for the total.
	 */
	@SelectProvider(type=SysSqlProvider.class, method="menuPage")
	public List<HashMap<String, String>> menuPage(RowBounds rowBounds, Map<String, String> condition);
	
    /**
     * Rows are matched on menu id and subsystem together; columns other than the four flags are
     * untouched.
     */
    @Update({
        "update jes_menu_info",
          "set SYS_ADMIN_ONLY = #{sysAdminOnly,jdbcType=VARCHAR},",
            "SS_ADMIN_ONLY = #{ssAdminOnly,jdbcType=VARCHAR},",
            "DISPLAY=#{display,jdbcType=VARCHAR},",
            "SHOW_TYPE = #{showType,jdbcType=VARCHAR}",
        "where MENU_ID = #{menuId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateMenuInfo(MenuInfo menuInfo);
    
}
