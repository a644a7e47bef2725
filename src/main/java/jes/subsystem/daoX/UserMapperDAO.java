/*
 * Maps user records to SQL through MyBatis annotations, over jes_user and a jes_user_eyes table
 * that the Eyes methods use. Paged lists take a RowBounds that picks the page, and a count query
 * with the same institution filter gives the total. Queries built from condition maps come from
 * SysSqlProvider. Every update writes a fixed set of columns from a User, matches on USER_ID and
 * returns the number of rows changed.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.User;
import jes.subsystem.dao.SysSqlProvider;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface UserMapperDAO {
	/**
	 * 向jes_user_eyes表插入用户数据
	 */
	@Insert({"insert into jes_user_eyes (USER_ID, USER_ENAME, ",
			"USER_CNAME, PASSWORD, ",
			"INST_ID, DEPART_ID, ",
			"TEL, MOBILE, ADDRESS, ",
			"EMAIL, LAST_MODIFY_DATE, ",
			"IS_FIRST_LOGIN, WRONG_PWD_COUNT, ",
			"WRONG_PWD_DATE, IS_USER_LOCKED, ",
			"USER_LOCKED_RESON, START_DATE, ",
			"END_DATE, CREATE_TIME, ",
			"DESCRIPTION, ENABLED, ",
			"IS_DELETE, LAST_LOGIN_DATE, ",
			"PASSWORD_INITED, IP_LOCKED, ",
			"WORK_STATE, CHANGE_STATUS, ",
			"CHANGE_USER, CHECK_USER, ",
			"LAST_LOGIN_IP)",
			"values (#{userId,jdbcType=VARCHAR}, #{userEname,jdbcType=VARCHAR}, ",
			"#{userCname,jdbcType=VARCHAR}, #{password,jdbcType=VARCHAR}, ",
			"#{instId,jdbcType=VARCHAR}, #{departId,jdbcType=VARCHAR}, ",
			"#{tel,jdbcType=VARCHAR}, #{mobile,jdbcType=VARCHAR}, #{address,jdbcType=VARCHAR}, ",
			"#{email,jdbcType=VARCHAR}, #{lastModifyDate,jdbcType=VARCHAR}, ",
			"#{isFirstLogin,jdbcType=VARCHAR}, #{wrongPwdCount,jdbcType=DECIMAL}, ",
			"#{wrongPwdDate,jdbcType=VARCHAR}, #{isUserLocked,jdbcType=VARCHAR}, ",
			"#{userLockedReson,jdbcType=VARCHAR}, #{startDate,jdbcType=VARCHAR}, ",
			"#{endDate,jdbcType=VARCHAR}, #{createTime,jdbcType=VARCHAR}, ",
			"#{description,jdbcType=VARCHAR}, #{enabled,jdbcType=VARCHAR}, ",
			"#{isDelete,jdbcType=VARCHAR}, #{lastLoginDate,jdbcType=VARCHAR}, ",
			"#{passwordInited,jdbcType=VARCHAR}, #{ipLocked,jdbcType=VARCHAR}, ",
			"#{workState,jdbcType=VARCHAR}, #{changeStatus,jdbcType=VARCHAR}, ",
			"#{changeUser,jdbcType=VARCHAR}, #{checkUser,jdbcType=VARCHAR}, ",
			"#{lastLoginIp,jdbcType=VARCHAR})"})
	int insertEyes(User user);

	/**
	 * 从jes_user_eyes表按用户ID查询用户数据
	 */
	@Select({"select",
			"USER_ID, USER_ENAME, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, TEL, MOBILE, ",
			"ADDRESS, EMAIL, LAST_MODIFY_DATE, IS_FIRST_LOGIN, WRONG_PWD_COUNT, WRONG_PWD_DATE, ",
			"IS_USER_LOCKED, USER_LOCKED_RESON, START_DATE, END_DATE, CREATE_TIME, DESCRIPTION, ",
			"ENABLED, IS_DELETE, LAST_LOGIN_DATE, PASSWORD_INITED, IP_LOCKED, WORK_STATE, ",
			"CHANGE_STATUS, CHANGE_USER, CHECK_USER, LAST_LOGIN_IP,MAIN_PAGE",
			"from jes_user_eyes",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"})
	@ResultMap("BaseResultMap")
	User selectByPrimaryKeyEyes(String userId);

	/**
	 * 分页查询用户信息
	 */
	@Select("select t1.*,t2.depart_name,t3.inst_name,t3.inst_smp_name from jes_user t1 left join jes_department t2 on t1.depart_id=t2.depart_id left join jes_inst t3 on t1.inst_id=t3.inst_id where t1.inst_id=#{instId,jdbcType=VARCHAR} order by t1.user_id")
	List<HashMap<String, String>> getUserByPage(RowBounds rowBounds, String instId);

	/**
	 * Uses the same joins as getUserByPage but reads jes_user_eyes; getcountEyes gives its total.
	 */
	@Select("select t1.*,t2.depart_name,t3.inst_name,t3.inst_smp_name from jes_user_eyes t1 left join jes_department t2 on t1.depart_id=t2.depart_id left join jes_inst t3 on t1.inst_id=t3.inst_id where t1.inst_id=#{instId,jdbcType=VARCHAR} order by t1.user_id")
	List<HashMap<String, String>> getUserByPageEyes(RowBounds rowBounds, String instId);

	/**
	 * Gives the total for getUserByPage paging, with the same instId filter.
	 */
	@Select("select count(*) from jes_user where inst_id=#{instId,jdbcType=VARCHAR}")
	int getcount(String instId);

	/**
	 * With a single unannotated argument, MyBatis binds it to the placeholder whatever its name,
	 * so user_id is matched against userId.
	 */
	@Select("select * from jes_user where user_id=#{instId,jdbcType=VARCHAR}")
	User getUserInfo(String userId);

	/**
	 * Gives the total for getUserByPageEyes.
	 */
	@Select("select count(*) from jes_user_eyes where inst_id=#{instId,jdbcType=VARCHAR}")
	int getcountEyes(String instId);

	/**
	 * Returns full User objects through BaseResultMap, unlike the map-based paged queries.
	 */
	@Select("select * from jes_user where inst_id=#{instId,jdbcType=VARCHAR}")
	@ResultMap(value="BaseResultMap")
	List<User> selectUsersByInstId(String instId);

	/**
	 * SysSqlProvider.queryUser builds the SQL from the condition map, and RowBounds picks the page
	 * of its rows.
	 */
	@SelectProvider(type=SysSqlProvider.class,method="queryUser")
	List<HashMap<String,String>> queryUser(RowBounds rowBounds,Map<String,String> condition);
	
	@SelectProvider(type=SysSqlProvider.class,method="queryUserEyes")
	List<HashMap<String,String>> queryUserEyes(RowBounds rowBounds,Map<String,String> condition);
	
	@SelectProvider(type=SysSqlProvider.class,method="getCountByCondition")
	int getCountByCondition(Map<String,String> condition);

	@SelectProvider(type=SysSqlProvider.class,method="queryForUser")
	List<HashMap<String,String>> queryForUser(RowBounds rowBounds,Map<String,String> condition);

	@SelectProvider(type=SysSqlProvider.class,method="getCountsByCondition")
	int getCountsByCondition(Map<String,String> condition);
	
	@SelectProvider(type=SysSqlProvider.class,method="getCountsByConditionEyes")
	int getCountsByConditionEyes(Map<String,String> condition);

	/**
	 * Returns only users whose institution has headquarters_flag 'Y'; the WHERE on t2 drops users
	 * with no institution even though the join is a left join.
	 */
	@Select("select t1.user_id,t1.user_cname,t2.inst_id,t2.inst_smp_name from jes_user t1 left join jes_inst t2 on t1.inst_id=t2.inst_id where t2.headquarters_flag='Y' order by t2.inst_id")
	List<HashMap<String, String>> selectHeadquartersUsers();
	
	/**
	 * Applies the same headquarters filter as selectHeadquartersUsers, but with an inner join and
	 * full User objects.
	 */
	@Select("select jes_user.* from jes_user  INNER JOIN jes_inst on jes_inst.inst_id=jes_user.inst_id where jes_inst.headquarters_flag='Y'")
	@ResultMap("BaseResultMap")
	List<User> listInstHeadUser();
	
	
	/**
	 * Returns every jes_user row, with no filter or paging.
	 */
	@Select("select * from jes_user")
	@ResultMap("BaseResultMap")
	List<User> list();
	
	 
	/**
	 * Raises the wrong-password count by one and stamps the date, but only while the current
	 * count, with null read as 1, is below num. With num 5, a count of 3 becomes 4 and 1 is
	 * returned, while a count of 5 stays and 0 is returned. A null count becomes 1 when num is
	 * above 1. A 0 result means the limit was reached or no such user exists.
	 */
	@Update(value="update jes_user "
			+" set wrong_pwd_count=(case when wrong_pwd_count is null then 1 else wrong_pwd_count+1 end )"
			+",wrong_pwd_date=#{date,jdbcType=VARCHAR} "
			+"where (case when wrong_pwd_count is null then 1 else wrong_pwd_count end ) < #{num,jdbcType=DECIMAL} and user_id=#{userId,jdbcType=VARCHAR}")
	int updatePwdCount(@Param("num")Integer num,@Param("userId")String userId,@Param("date")String wrongPwdDate);
	
	/**
	 * Counts all users, with no institution filter.
	 */
	@Select("select count(*) from jes_user")
	int instMembers();
	
	/**
	 * Returns users with no institution.
	 */
	@Select("select * from jes_user where inst_id is null")
	@ResultMap("BaseResultMap")
	List<User> notInstMembers();
	//根据机构层级统计
	@Select("select distinct u.user_id from jes_user u where u.inst_id in (select t.inst_id from jes_inst t where t.inst_layer in(#{instLayer}))") 
	@ResultMap("BaseResultMap")
	List<User> getUsersListByInstLayer(String instLayer);	
	
	/**
	 * Only USER_ID is selected, so the other User fields from BaseResultMap are left unset.
	 */
	@Select("select u.user_id from jes_user u")
	@ResultMap("BaseResultMap")
	List<User> userOnlyId();

	/**
	 * 更新登录的ip和date
	 */
	@Update({
		"update jes_user",
		"set WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL},",
		"LAST_LOGIN_DATE = #{lastLoginDate,jdbcType=VARCHAR},",
		"LAST_LOGIN_IP = #{lastLoginIp,jdbcType=VARCHAR}",
		"where USER_ID = #{userId,jdbcType=VARCHAR}"
		})
	int updateUserLastLonginIpAndDate(User user);
	
	/**
	 * 审核不通过，修改校验人[CHECK_USER]和审核状态[CHANGE_STATUS]
	 */
	@Update({
		"update jes_user",
		"set CHECK_USER = #{checkUser,jdbcType=VARCHAR},",
		"CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR}",
		"where USER_ID = #{userId,jdbcType=VARCHAR}"
	})
	int updateAuditNotPass(User user);
	
	/**
	 * Sets the enabled, delete, lock and status flags, WRONG_PWD_COUNT and CHECK_USER from the
	 * User; no column is skipped, so a null property writes NULL.
	 */
	@Update({
			"update jes_user",
			"set ENABLED = #{enabled,jdbcType=VARCHAR},",
			"IS_DELETE = #{isDelete,jdbcType=VARCHAR},",
			"IS_USER_LOCKED = #{isUserLocked,jdbcType=VARCHAR},",
			"CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR},",
			"WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL},",
			"CHECK_USER = #{checkUser,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
		})
	int updateAuditPass(User user);
	
	/**
	 * Stores the password with its flags, lock state and count, and LAST_MODIFY_DATE is taken from
	 * the User, not the database clock.
	 */
	@Update({
			"update jes_user",
			"set PASSWORD_INITED = #{passwordInited,jdbcType=VARCHAR},",
			"PASSWORD = #{password,jdbcType=VARCHAR},",
			"IS_FIRST_LOGIN = #{isFirstLogin,jdbcType=VARCHAR},",
			"IS_USER_LOCKED = #{isUserLocked,jdbcType=VARCHAR},",
			"WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL},",
			"LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
		})
	int updateChangePwd(User user);
	
	/**
	 * Records the change status, the changing user and the enabled and delete state, leaving lock
	 * and password columns as they are.
	 */
	@Update({
			"update jes_user",
			"set CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR},",
			"CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
			"ENABLED = #{enabled,jdbcType=VARCHAR},",
			"IS_DELETE = #{isDelete,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
		})
	int updateChangeUserDelete(User user);
	
	/**
	 * Sets the change status and user, the lock reason and the count, but not IS_USER_LOCKED
	 * itself, which updateChangeWrongPwdCount writes.
	 */
	@Update({
			"update jes_user",
			"set CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR},",
			"CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
			"USER_LOCKED_RESON = #{userLockedReson,jdbcType=VARCHAR},",
			"WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
	})
	int updateChangeUserLocked(User user);
	
	/**
	 * Writes only IS_USER_LOCKED and USER_LOCKED_RESON, and WRONG_PWD_COUNT is not changed here.
	 */
	@Update({
			"update jes_user",
			"set IS_USER_LOCKED = #{isUserLocked,jdbcType=VARCHAR},",
			"USER_LOCKED_RESON = #{userLockedReson,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
	})
	int updateChangeWrongPwdCount(User user);
	
	/**
	 * Resets the password with its inited and first-login flags, ENABLED and CHANGE_STATUS; lock
	 * state and count are untouched.
	 */
	@Update({
			"update jes_user",
			"set PASSWORD = #{password,jdbcType=VARCHAR},",
			"PASSWORD_INITED = #{passwordInited,jdbcType=VARCHAR},",
			"IS_FIRST_LOGIN = #{isFirstLogin,jdbcType=VARCHAR},",
			"ENABLED = #{enabled,jdbcType=VARCHAR},",
			"CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
	})
	int updateInitPassword(User user);
	
	/**
	 * Writes profile fields only; PASSWORD and the status and lock flags are not written.
	 */
	@Update({
			"update jes_user",
			"set USER_ENAME = #{userEname,jdbcType=VARCHAR},",
			"USER_CNAME = #{userCname,jdbcType=VARCHAR},",
			"EMAIL = #{email,jdbcType=VARCHAR},",
			"ADDRESS = #{address,jdbcType=VARCHAR},",
			"MOBILE = #{mobile,jdbcType=VARCHAR},",
			"DESCRIPTION = #{description,jdbcType=VARCHAR},",
			"TEL = #{tel,jdbcType=VARCHAR}",
			"where USER_ID = #{userId,jdbcType=VARCHAR}"
	})
	int updateModifyUserDo(User user);
}
