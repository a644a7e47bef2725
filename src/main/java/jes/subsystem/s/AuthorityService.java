/*
 * Reads and edits role-based permission data through the JdbcTemplate from JdbcSupportDAO. A user
 * gets rights either directly, as a 'P' role member whose role_member is the user id, or through a
 * department, as a 'D' member whose role_member is the user's depart_id in jes_user. Most
 * two-column lookups go through getList, which turns each row into an Entry key/value pair.
 * getMyFid feeds getAllResImpByUR into the login attribute FID4YOU. The grant editors
 * getCheckedRole, deleteCheckedRole and addCheckedRole work on jes_role_resource rows keyed by
 * resource, permission point, subsystem and role.
 */
package jes.subsystem.s;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.exception.PermissionDeniedException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.tools.Entry;
import jes.tools.ObjectBuilder;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

@Service
public class AuthorityService {
	/**
	 * Splits on commas with no trimming, so an exact match is needed: with fids "A, B" a request
	 * for "B" is refused because the element is " B". A null fids fails in split with a
	 * NullPointerException rather than a PermissionDeniedException.
	 */
	public static void checkAuthority4F(String requestFId, String fids) {
		List<String> fs = Arrays.asList(fids.split(","));
		if(!fs.contains(requestFId)){
			throw new PermissionDeniedException(requestFId);
		}
	}

	/**
	 * The SQL must select at least two columns: column 1 becomes the key and column 2 the value.
	 * Args are bound to the placeholders in the order given.
	 */
	private static List<Entry<String, String>> getList(String sql,JdbcTemplate jdbcTemplate,Object... args) {
		return jdbcTemplate.query(sql, new RowMapper<Entry<String, String>>() {
			public Entry<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
				Entry<String, String> in = new Entry<String, String>();
				in.setKey(rs.getString(1));
				in.setValue(rs.getString(2));
				return in;
			}
		}, args);
	}

	/**
	 * 当前登录用户在各子系统的所有功能权限，以子系统id为key，缓存在登录属性FID4YOU中
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Set<String>> getMyFid() {
		// The builder loads the current user's rows with res_id "FID", so the map is keyed by
		// ss_id and holds function ids.
		return (Map<String, Set<String>>) LoginManager.getLogin().getAttribute(Login.FID4YOU, new ObjectBuilder() {

			public Object getObject() {
				return getAllResImpByUR(LoginManager.getLogin().getUserId(), "FID");
			};
		});
	}

	/**
	 * 子系 权限id列表 + 具体的资源权限点，子系统人人都有的一般不放入此列表,只要授权过，肯定有值
	 *
	 * @param userId
	 * @param resId
	 * @return
	 */
	public Map<String, Set<String>> getAllResImpByUR(String userId,String resId) {
		// Groups rows by subsystem. For example, rows (S1,F1), (S1,F2), (S2,F1) give {S1:{F1,F2},
		// S2:{F1}}. A subsystem with no rows is absent rather than mapped to an empty set.
		Map<String, Set<String>> m = new HashMap<String, Set<String>>();
		String sql= "select distinct  ss_id,res_imp_id from jes_res_authority where  user_id=? and res_id=?";
		List<Entry<String, String>> l = getList(sql,JdbcSupportDAO.getJdbcTemplate(), userId, resId);
		for (Entry<String, String> e : l) {
			if (!m.containsKey(e.getKey())) {
				m.put(e.getKey(), new HashSet<String>());
			}
			m.get(e.getKey()).add(e.getValue());
		}
		return m;
	}
	/**
	 * 子系统、资源id、人员获得所有的权限id
	 *
	 * @param ssId
	 * @return
	 */
	public Set<String> getAllResImpIdByUserId(String ssId,String resId,String userId) {

		// Placeholder order is user, resource, subsystem, which is not the parameter order of the
		// method.
		String sql="select distinct res_imp_id from jes_res_authority where  user_id=? and res_id=? and ss_id=?";
		List<String> l = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class, userId,
				resId,ssId);
		// The HashSet keeps no row order. With no matching rows it returns an empty set, not null.
		Set<String> s=new HashSet<String>();
		s.addAll(l);
		return s;
	}

	/**
	 * jes_role_member成员有权限的子系统
	 * @param userId
	 * @return
	 */
	public List<Entry<String, String>> getAllSsidByUserId(String userId) {
		// Only subsystems with ss_menu_visible 'Y' are listed. userId is bound twice, once for the
		// direct match and once for the department subquery, which expects at most one depart_id.
		String sql = "select distinct t1.ss_id,t2.ss_name from jes_role_member t1 inner join jes_sub_system t2 on t1.ss_id=t2.ss_id "
				+ "where t2.ss_menu_visible = 'Y' and ( (t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' and t1.role_member=(select t3.depart_id from jes_user t3 where t3.user_id=?)) )";
		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId,userId);
	}

	/*包含员工的角色，部门的角色*/
	public List<Entry<String, String>> getAllRoleIdByUserId(String userId,String ssId ) {
		// The ss_id filter applies to both direct 'P' and department 'D' memberships. Argument
		// order must match the placeholders: user, user, subsystem.
		String sql = "select distinct t1.role_id,t2.role_name from jes_role_member t1 inner join jes_auth_role t2 "
				+ "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id where ((t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' "
				+ "and t1.role_member=(select t3.depart_id from jes_user t3 where t3.user_id=?))) and t1.ss_id=?";
		return getList(sql,  JdbcSupportDAO.getJdbcTemplate(), userId,userId,ssId);
	}

	/*员工或者部门包含的资源*/
	public List<Entry<String, String>> getAllResIdByUserId(String userId, String ssId) {
		// As with the role query, ssId limits both direct 'P' and department 'D' resources.
		String sql = "select distinct t2.res_id,t3.resource_name from jes_role_member t1 inner join jes_role_resource t2 "
				+ "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
				+ "inner join jes_resource_reg t3 on t2.ss_id=t3.ss_id and t2.res_id=t3.resource_id "
				+ "where ((t1.member_type='P' and t1.role_member=?) or (t1.member_type='D' "
				+ "and t1.role_member=(select t4.depart_id from jes_user t4 where t4.user_id=?))) and t1.ss_id=?";
		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId,userId,ssId);
	}

	/**
	 * 判断是否有操作权限
	 *
	 * @param ssId
	 * @param userId
	 * @param resId
	 * @param resImpId
	 * @return
	 */

	public boolean checkAuth(String ssId, String userId, String resId, String resImpId) {

		// Every column must match, so a grant on another subsystem or resource does not count.
		String sql = "select RES_IMP_ID from jes_res_authority  where SS_ID=? AND USER_ID=?  AND RES_ID=? AND RES_IMP_ID=?";
		List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
				new Object[] { ssId, userId, resId, resImpId });
		// Returns true when at least one row matches, whatever its content.
		return list != null && list.size() != 0;

	}

	/**
	 * 所有者所拥有的全部子系统
	 *
	 * @param memberType
	 * @param userId
	 * @return
	 */
	public List<Entry<String, String>> getSsidByUserId(String memberType, String userId) {
		// Only "P" selects direct membership. Any other value, null included, takes the department
		// path through the jes_user join. Unlike getAllSsidByUserId, menu visibility is not
		// filtered here.
		String sql = "";
		if ("P".equals(memberType)) {
			sql = "select distinct t1.ss_id,t2.ss_name from jes_role_member t1 inner join jes_sub_system t2 on t1.ss_id=t2.ss_id "
					+ "where t1.member_type='P' and t1.role_member=?";
		} else {
			sql = "select distinct t1.ss_id,t2.ss_name from jes_role_member t1 inner join jes_sub_system t2 on t1.ss_id=t2.ss_id "
					+ "inner join jes_user t3 on t1.role_member=t3.depart_id "
					+ "where t1.member_type='D' and t3.user_id=?";
		}
		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId);
	}

	/**
	 * 角色id
	 *
	 * @param memberType
	 * @param userId
	 * @return
	 */
	public List<Entry<String, String>> getRoleIdByUserId(String memberType, String userId,  String ssId) {
		String sql = "";
		// As in getSsidByUserId, only "P" means direct and everything else means department. Both
		// branches limit roles to ssId.
		if ("P".equals(memberType)) {
			sql = "select distinct t1.role_id,t2.role_name from jes_role_member t1 "
					+ "inner join jes_auth_role t2 on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "where t1.member_type='P' and t1.role_member=? and t1.ss_id=?";
		} else {
			sql = "select distinct t1.role_id,t2.role_name from jes_role_member t1 "
					+ "inner join jes_auth_role t2 on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "inner join jes_user t3 on  t1.member_type='D' AND t1.role_member=t3.depart_id "
					+ "where t3.user_id=? and t1.ss_id=?";
		}

		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId, ssId);
	}

	/**
	 * 资源id
	 *
	 * @param memberType
	 * @param userId
	 * @param ssId
	 * @return
	 */
	public List<Entry<String, String>> getResIdByUserId(String memberType, String userId, String ssId, String roleId) {
		String sql = "";
		// Narrows to one role within the subsystem. Resource names come from jes_resource_reg, so
		// a role resource with no registered resource is dropped by the inner join.
		if ("P".equals(memberType)) {
			sql = "select distinct t2.res_id,t3.resource_name from jes_role_member t1 inner join jes_role_resource t2 "
					+ "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "inner join jes_resource_reg t3 on t2.ss_id=t3.ss_id and t2.res_id=t3.resource_id "
					+ "where t1.member_type='P' and t1.role_member=? and t1.ss_id=? and t1.role_id=?";
		} else {
			sql = "select distinct t2.res_id,t3.resource_name from jes_role_member t1 inner join jes_role_resource t2 "
					+ "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "inner join jes_resource_reg t3 on t2.ss_id=t3.ss_id and t2.res_id=t3.resource_id "
					+ "inner join jes_user t4 on t1.role_member=t4.depart_id "
					+ "where t1.member_type='D' and t4.user_id=? and t1.ss_id=? and t1.role_id=?";
		}
		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId, ssId, roleId);
	}

	/**
	 * 资源权限id
	 *
	 * @param memberType
	 * @param userId
	 * @param ssId
	 * @param resId
	 * @return
	 */
	public List<Entry<String, String>> getResImpIdByUserId(String memberType, String userId, String ssId, String roleId,
			String resId) {
		String sql = "";
		if ("P".equals(memberType)) {
			// Both branches return the permission-point id and the name stored on
			// jes_role_resource itself, with no join to the resource registry.
			sql = "select distinct t2.res_imp_id,t2.res_imp_name from jes_role_member t1 inner join jes_role_resource t2 "
					+ "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "where t1.member_type='P' and t1.role_member=? and t1.ss_id=? and t1.role_id=? and t2.res_id=?";
		} else {
			sql = "select distinct t2.res_imp_id,t2.res_imp_name from jes_role_member t1 "
					+ "inner join jes_role_resource t2 " + "on t1.ss_id=t2.ss_id and t1.role_id=t2.role_id "
					+ "inner join jes_user t3 on t1.member_type='D' AND  t1.role_member=t3.depart_id "
					+ "where  t3.user_id=? and t1.ss_id=? and t1.role_id=? and t2.res_id=?";
		}
		return getList(sql, JdbcSupportDAO.getJdbcTemplate(), userId, ssId, roleId, resId);
	}

	/**
	 * 子系统所拥有的的机构权限
	 *
	 * @param userId
	 * @param ssId
	 * @return
	 */
	public List<String> getInstAuthority(String userId, String ssId) {
		// Binds ssId before userId to match the placeholders, which is the reverse of the
		// parameter order.
		String sql = "select inst_id from jes_inst_authority where ss_id=? and user_id=? ";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class, new Object[] { ssId, userId });
	}

	/**
	 * 子系统所拥有的的机构权限
	 *
	 * @param userId
	 * @param ssId
	 * @return
	 */
	public String getInstAuthoritySql(String userId, String ssId) {
		// Builds SQL text with the values inlined for use inside other statements, so quoteLiteral
		// doubles single quotes. For example, O'Neil becomes O''Neil. A null argument becomes the
		// text null inside the quotes.
		return "select inst_id from jes_inst_authority where ss_id='" + quoteLiteral(ssId) + "' and user_id= '" + quoteLiteral(userId) + "'";
	}

	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 有权限的法人代码 其中LEGAL_PERSON_FLAG为Y，说明该INST_ID为法人机构，从而简单的判定LEGAL_PERSON_CODE是否为法人代码.
	 *
	 * @param userId
	 * @param ssId
	 * @return
	 */
	public List<Map<String, Object>> getLegalPersonCodeList(String userId, String ssId) {
		// Returns one map per legal-person institution the user may see in the subsystem, keyed by
		// the selected column names.
		String sql = "SELECT LEGAL_PERSON_CODE,INST_ID,INST_NAME FROM jes_inst WHERE LEGAL_PERSON_FLAG='Y' AND INST_ID IN "

				+ "(SELECT INST_ID FROM jes_inst_authority WHERE SS_ID=? AND USER_ID=?)";

		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { ssId, userId });
	}

	/**
	 * 子系统中直接或通过部门有权限的用户userId
	 *
	 * @param ssId
	 * @return
	 */
	public List<String> getUserIdBySSID(String ssId) { // 有权限的用户
		// A user matches through direct or department membership. DISTINCT removes the duplicate
		// when both apply.
		String sql = "SELECT DISTINCT U.USER_ID FROM jes_role_member T "
				+ "INNER JOIN  jes_user U ON ((T.MEMBER_TYPE ='P' AND T.ROLE_MEMBER = U.USER_ID) "
				+ "OR (T.MEMBER_TYPE = 'D' AND T.ROLE_MEMBER = U.DEPART_ID) )  " + "WHERE T.SS_ID=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,String.class, new Object[] { ssId });
	}

	/**
	 * The resource filters sit in the ON clause, not in WHERE, so every role of the subsystem is
	 * returned and unmatched roles get CHECKED 'N'.
	 */
	public List<Map<String, Object>> getCheckedRole(String resId, String resImpId, String ssId) {
		// 读出全部角色，并保注好当前资源已经授权的角色
		String sql = "select r.ROLE_ID,r.ROLE_NAME, case when s.role_id is null then 'N' else 'Y' end as CHECKED "
				+ "from jes_auth_role r left join jes_role_resource s on r.ss_id=s.ss_id and r.role_id=s.role_id "
				+ "and s.res_id=? and s.res_imp_id=? "
				+ "where r.ss_id=? order by r.role_id";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[] { resId, resImpId, ssId });
	}

	public int deleteCheckedRole(String resId, String roleId, String resImpId, String ssId) {
		// 先在此资源和角色上逐条删除
		String delSql = "delete from jes_role_resource where res_id=? and res_imp_id=? and ss_id=? and role_id=?";
		// Returns the deleted row count, which is 0 when the role held no such grant.
		return JdbcSupportDAO.getJdbcTemplate().update(delSql, new Object[] { resId, resImpId, ssId, roleId });
	}

	public int addCheckedRole(String resId, String roleId, String resImpId, String resImpName, String ssId) {
		String insertSql = "insert into jes_role_resource (RES_ID, ROLE_ID, RES_IMP_ID, RES_IMP_NAME, SS_ID) "
				+ "values(?,?,?,?,?)";
		// The array order must follow the column list: resource, role, permission id, permission
		// name, subsystem.
		return JdbcSupportDAO.getJdbcTemplate().update(insertSql,
				new Object[] { resId, roleId, resImpId, resImpName, ssId });
	}

	public List<String> getMembersByRoleId(String roleId) { // 有权限的用户
		// roleId is bound twice, once per branch. UNION removes users who appear both directly and
		// through their department. Role membership is not filtered by subsystem here.
		String sql = "select ROLE_MEMBER from jes_role_member where member_type='P' and role_id=? "
				+ "union select user_id from jes_user where DEPART_ID in "
				+ "(select ROLE_MEMBER from jes_role_member where member_type='D' and role_id=?)";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class,new Object[] { roleId, roleId });
	}
	public List<Map<String, Object>> getDepartmentBySSID(String ssId) { // 有权限用户所在的部门
		// Lists the departments of all users who hold a role in the subsystem, directly or through
		// their department.
		String sql = "SELECT DISTINCT D.DEPART_ID,D.DEPART_NAME FROM jes_role_member T " + 
				"INNER JOIN  jes_user U ON ((T.MEMBER_TYPE ='P' AND T.ROLE_MEMBER = U.USER_ID) " + 
				"OR (T.MEMBER_TYPE = 'D' AND T.ROLE_MEMBER = U.DEPART_ID) ) join jes_department D on U.DEPART_ID=D.DEPART_ID  WHERE T.SS_ID=?";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql,new Object[] { ssId });
	}
}
