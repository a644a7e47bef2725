/*
 * Builds SQL text for MyBatis over users, role memberships, subsystems, menus, audit logs,
 * password history, billboards and messages. Most methods start from a base statement and return
 * what JdbcUtil.makeSqlCondition makes of it with the caller's condition map. #{...} placeholders
 * are bound by MyBatis, and ${condition} markers are substituted as text. The user and role
 * queries read the current login from LoginManager on each call. A real admin sees every row,
 * while other users see only institutions granted to them in jes_inst_authority.
 */
package jes.subsystem.dao;

import java.util.Map;

import jes.pub.entity.RoleMember;
import jes.pub.runtime.LoginManager;
import jes.utils.JdbcUtil;

public class SysSqlProvider {
  public String queryUser(Map<String, String> conditionMap) {
    String instAuthSql;
    // " 1=1" restricts nothing but keeps the text after "where" valid. A non-admin matches only
    // users whose INST_ID is among that user's institutions granted under subsystem BSYS.
    if (LoginManager.getLogin().getUser().isRealAdmin()) {
      instAuthSql = " 1=1";
    } else {
      instAuthSql = " t.INST_ID in (select INST_ID from jes_inst_authority  where SS_ID ='BSYS' and USER_ID='" + LoginManager.getUserId() + "') ";
    }
    // The tab at the start of the last fragment is the only separator between the first join
    // condition and the second left join.
    String source = "select t.*,t2.DEPART_NAME,t3.INST_NAME,t3.INST_SMP_NAME from jes_user t " +
      "left join jes_department t2 on t.DEPART_ID=t2.DEPART_ID" +
      "	left join jes_inst t3 on t.INST_ID=t3.INST_ID where " + instAuthSql;
    return JdbcUtil.makeSqlCondition(conditionMap, source);
  }

  /**
   * Same scoping and joins as queryUser, but the base rows come from jes_user_eyes.
   */
  public String queryUserEyes(Map<String, String> conditionMap){
  	String instAuthSql;
  	if(LoginManager.getLogin().getUser().isRealAdmin()) {
  		instAuthSql = " 1=1 "; 
  	} else {
  		String thisUserId =LoginManager.getUserId();
  		instAuthSql = " t.INST_ID in (select INST_ID from jes_inst_authority  where SS_ID ='BSYS' and USER_ID='"+thisUserId+"') ";
  	}
  	String source = "select t.*,t2.DEPART_NAME,t3.INST_NAME,t3.INST_SMP_NAME from jes_user_eyes t " +
  	"left join jes_department t2 on t.DEPART_ID=t2.DEPART_ID 	" +
		"left join jes_inst t3 on t.INST_ID=t3.INST_ID where " + instAuthSql;

  	return JdbcUtil.makeSqlCondition(conditionMap, source);
  }
  
  public String getCountByCondition(Map<String, String> condition) {
    // Counts jes_user rows matching the conditions with no institution filter, unlike
    // getCountsByCondition.
    String source = "select count(*) from jes_user t where (1=1)";
    return JdbcUtil.makeSqlCondition(condition, source);
  }

  public String queryForUser(Map<String, String> conditionMap) {
    String source = "select t.*,t2.DEPART_NAME,t3.INST_NAME,t3.INST_SMP_NAME from jes_user t "
        + "left join jes_department t2 on t.DEPART_ID=t2.DEPART_ID "
        + "left join jes_inst t3 on t.INST_ID=t3.INST_ID where (1=1) ";
    // The grant filter is appended after makeSqlCondition and applies to every caller, admins
    // included. The parameter map must therefore carry a userId entry for the #{userId}
    // placeholder.
    return JdbcUtil.makeSqlCondition(conditionMap, source) + 
    " and t.INST_ID in(select INST_ID from jes_inst_authority where SS_ID ='BSYS' and USER_ID = #{userId,jdbcType=VARCHAR})";
  }

  public String getCountsByCondition(Map<String, String> condition) {
    String source = "select count(*) from jes_user t where (1=1) ";
    // Appends the same BSYS grant filter as queryUser after the conditions; for a real admin
    // nothing is appended.
    return JdbcUtil.makeSqlCondition(condition, source) + 
    (LoginManager.getLogin().getUser().isRealAdmin() ? "" :
            " and t.INST_ID in(select INST_ID from jes_inst_authority where SS_ID ='BSYS' and USER_ID = '" + LoginManager.getUserId() + "')");
  }

  /**
   * jes_user_eyes 表的用户数据总数（与 getCountsByCondition 的区别仅在于查询的表）
   */
  public String getCountsByConditionEyes(Map<String, String> condition) {
  	String source = "select count(*) from jes_user_eyes t where (1=1) ";
  	return JdbcUtil.makeSqlCondition(condition, source) + 
	    (LoginManager.getLogin().getUser().isRealAdmin() ? "" :
	    	" and t.INST_ID in(select INST_ID from jes_inst_authority where SS_ID ='BSYS' and USER_ID = '" + LoginManager.getUserId() + "')");
  }
  
  
  
  public String getRoleRelationsEyes(RoleMember rm){
  	return this.getRoleRelationsSql(rm, "jes_role_member_eyes");
  }
  
  public String getRoleRelations(RoleMember rm) {
  	return this.getRoleRelationsSql(rm, "jes_role_member");
  }
  
  
  /**
   * 获取角色关系的sql语句
   */
  public String getRoleRelationsSql(RoleMember rm, String table) {
      // Lists members of one role in one subsystem. roleId and ssId come from rm through the
      // placeholders, and the membership table comes from table. User, institution and department
      // columns are filled only for members with member_type 'P'; other rows get nulls there.
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT R.ROLE_NAME,M.*,U.USER_CNAME,U.USER_ID,D.DEPART_NAME,S.SS_NAME,U.INST_NAME,U.INST_ID ");
      sb.append("FROM jes_auth_role R INNER JOIN "+table+" M ON R.ROLE_ID=M.ROLE_ID AND R.SS_ID=M.SS_ID AND M.ROLE_ID=#{roleId,jdbcType=VARCHAR} ");
      sb.append(" AND R.SS_ID=#{ssId,jdbcType=VARCHAR}" );
      sb.append(" LEFT JOIN (SELECT u0.USER_ID,u0.USER_CNAME,I.INST_NAME,I.INST_ID,u0.DEPART_ID FROM jes_user u0 INNER JOIN jes_inst I ON I.INST_ID= u0.INST_ID) U ON M.ROLE_MEMBER= U.USER_ID  AND M.member_type='P' ");
      sb.append(" LEFT JOIN jes_department D ON U.DEPART_ID= D.DEPART_ID ");
      sb.append(" LEFT JOIN jes_sub_system S ON R.SS_ID=S.SS_ID ");
      // Only the user id "admin" skips this filter, rather than the isRealAdmin check used above,
      // and the grant is looked up for the role's own ssId. For other callers, rows whose
      // U.INST_ID is null fail the IN test and are dropped.
      if (!"admin".equals(LoginManager.getUserId()))
      {
    	  sb.append(" where U.INST_ID in (select INST_ID from jes_inst_authority where SS_ID =#{ssId,jdbcType=VARCHAR} and USER_ID = '"+ LoginManager.getUserId() +"') ");
      }
      sb.append("ORDER BY R.ROLE_ID ");
      return sb.toString();
  }
  
  public String querySub(Map<String,String> conditionMap){
    String sql = "select * from jes_sub_system ";
    // Calls the three-argument makeSqlCondition with false, on a base that has no WHERE clause.
    return JdbcUtil.makeSqlCondition(conditionMap, sql, false);
  }
  
  /**
   * 获取菜单总数
   */
  public String countMenu(Map<String, String> map){
    // The ${condition} marker is substituted by MyBatis from the map's condition entry, on top of
    // whatever makeSqlCondition adds. The inner join drops menus whose ss_id has no subsystem,
    // while the self left join keeps menus without a parent.
    String sb="select count(*) from jes_menu_info t left join jes_menu_info b on t.parent_id=b.menu_id and t.ss_id=b.ss_id inner join jes_sub_system ss on t.ss_id=ss.ss_id where (1=1)${condition} " ;
    return JdbcUtil.makeSqlCondition(map,sb);
  }
  
  /**
   * 菜单分页
   */
  public String menuPage(Map<String, String> mp){
	  // Ordering by the parent's ss_id and menu_id keeps menus that share a parent next to each
	  // other.
	  String str="select t.*,b.MENU_NAME PARENTNAME,ss.SS_NAME from jes_menu_info t left join jes_menu_info b on t.parent_id=b.menu_id and t.ss_id=b.ss_id inner join jes_sub_system ss on t.ss_id=ss.ss_id where (1=1) ${condition} order by b.ss_id,b.menu_id";
	  return JdbcUtil.makeSqlCondition(mp, str);
  }

  public String selectAuditLogList(Map<String, String> map) {
    String str = "select * from jes_audit_log where (1=1)";
    return JdbcUtil.makeSqlCondition(map, str);
  }

  public String selectAuditLogCount(Map<String, String> map) {
    // Uses the same base as selectAuditLogList, so the count matches the listed rows.
    String str = "select count(*) from jes_audit_log where (1=1)";
    return JdbcUtil.makeSqlCondition(map, str);
  }

  public String selectPwdHisInDays(Map<String, String> map) {
    // The map only supplies expiryTime, userId and password to the placeholders; no conditions are
    // appended. A row matches when its expiry_time, compared as VARCHAR, is greater than
    // expiryTime.
    return "select * from jes_pwd_his t where t.expiry_time>#{expiryTime,jdbcType=VARCHAR} and t.user_id=#{userId,jdbcType=VARCHAR} and t.password=#{password,jdbcType=VARCHAR} ";
  }
  
  public String billboardPage(Map<String, String> mp){
    // Lists only bills published by userId. The left join to jes_bill_target for that same user
    // keeps bills without a target row, and EXPIRED_FLAG is null for them.
    String str="select b.BILL_ID, b.BILL_BODY, b.BILL_TITLE, b.PUBLISH_TIME, u.USER_CNAME,bbt.EXPIRED_FLAG "
    		+" from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID"
    		+" left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR}"
    		+" where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition} order by"
    		+" PUBLISH_TIME desc  ";
    return JdbcUtil.makeSqlCondition(mp, str);
  }
  
  public String billboardPageCount(Map<String, String> mp){
    String str="select count(*) from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID"
    		+" left join jes_bill_target bbt on bbt.BILL_ID=b.bill_id and bbt.USER_ID = #{userId,jdbcType=VARCHAR} where b.USER_ID = #{userId,jdbcType=VARCHAR} ${condition}";
    return JdbcUtil.makeSqlCondition(mp, str);
  }

  public String messagedPage(Map<String, String> mp){
    // The subquery takes messages sent or received by userId. Both inner joins to jes_user drop a
    // message whose sender or recipient has no user row. ${condition} then filters the subquery's
    // columns through the alias mm.
    String str="SELECT MM.MSG_BODY, MM.FROM_USER,MM.USER_CNAME,MM.TO_USER,MM.USER_CNAME,MM.USER_CCNAME,MM.SEND_TIME " +
    		" FROM( SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME " +
    		" FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER" +
    		" WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition} " +
    		" ORDER BY MM.BASE_MSG_ID";
    return JdbcUtil.makeSqlCondition(mp, str);
  }

  public String messagedPageCount(Map<String, String> mp){
    // Repeats messagedPage's subquery, so the count covers the same rows as the page.
    String str="SELECT count(*) " +
            " FROM( SELECT M.MSG_BODY,M.FROM_USER,U.USER_CNAME,M.TO_USER,UU.USER_CNAME AS USER_CCNAME,M.BASE_MSG_ID,M.SEND_TIME " +
            " FROM jes_message M JOIN jes_user U ON M.FROM_USER = U.USER_ID JOIN jes_user UU ON UU.USER_ID=M.TO_USER" +
            " WHERE M.FROM_USER=#{userId,jdbcType=VARCHAR} or m.to_user=#{userId,jdbcType=VARCHAR}) mm where (1=1) ${condition} " +
            " ORDER BY MM.BASE_MSG_ID";
    return JdbcUtil.makeSqlCondition(mp, str);
  }
}
