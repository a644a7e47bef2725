/*
 * Declares MyBatis mapper statements for user records, mainly in jes_user, with a delete, a select
 * and a selective update on jes_user_eyes. Annotated methods carry their SQL inline. Unannotated
 * ones depend on mapped statements of the same name registered for this interface. Selects map
 * their columns through the BaseResultMap result map, and the two condition queries at the end get
 * their SQL from JesSqlProvider.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.User;
import jes.subsystem.daoX.UserMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/**
 * Extends UserMapperDAO, whose selectByPrimaryKeyEyes is overridden here with an annotated query.
 */
public interface UserMapper extends UserMapperDAO{
    /**
     * Returns the number of rows deleted, which is 0 when no user has that id.
     */
    @Delete({
        "delete from jes_user",
        "where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String userId);
    
    /**
     * Deletes only from jes_user_eyes; any jes_user row with the same id is left untouched.
     */
    @Delete({
        "delete from jes_user_eyes",
        "where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKeyEyes(String userId);

    /**
     * Writes every listed column from record, nulls included; the jdbcType on each placeholder
     * lets MyBatis bind a null field. MAIN_PAGE is not written, and WRONG_PWD_COUNT is the only
     * DECIMAL bind.
     */
    @Insert({
        "insert into jes_user (USER_ID, USER_ENAME, ",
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
        "#{lastLoginIp,jdbcType=VARCHAR})"
    })
    int insert(User record);

    /**
     * Carries no SQL annotation, so MyBatis runs the mapped statement of this name registered for
     * the interface.
     */
    int insertSelective(User record);

    /**
     * Also reads MAIN_PAGE, which neither insert nor updateByPrimaryKey writes. Returns null when
     * no row matches the id.
     */
    @Select({
        "select",
        "USER_ID, USER_ENAME, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, TEL, MOBILE, ",
        "ADDRESS, EMAIL, LAST_MODIFY_DATE, IS_FIRST_LOGIN, WRONG_PWD_COUNT, WRONG_PWD_DATE, ",
        "IS_USER_LOCKED, USER_LOCKED_RESON, START_DATE, END_DATE, CREATE_TIME, DESCRIPTION, ",
        "ENABLED, IS_DELETE, LAST_LOGIN_DATE, PASSWORD_INITED, IP_LOCKED, WORK_STATE, ",
        "CHANGE_STATUS, CHANGE_USER, CHECK_USER, LAST_LOGIN_IP,MAIN_PAGE",
        "from jes_user",
        "where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    User selectByPrimaryKey(String userId);
    
    @Override
    @Select({
        "select",
        "USER_ID, USER_ENAME, USER_CNAME, PASSWORD, INST_ID, DEPART_ID, TEL, MOBILE, ",
        "ADDRESS, EMAIL, LAST_MODIFY_DATE, IS_FIRST_LOGIN, WRONG_PWD_COUNT, WRONG_PWD_DATE, ",
        "IS_USER_LOCKED, USER_LOCKED_RESON, START_DATE, END_DATE, CREATE_TIME, DESCRIPTION, ",
        "ENABLED, IS_DELETE, LAST_LOGIN_DATE, PASSWORD_INITED, IP_LOCKED, WORK_STATE, ",
        "CHANGE_STATUS, CHANGE_USER, CHECK_USER, LAST_LOGIN_IP,MAIN_PAGE,EYES_STAT",
        "from jes_user_eyes",
        "where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    User selectByPrimaryKeyEyes(String userId);

    /**
     * Like insertSelective, these two have no annotation and depend on mapped statements of the
     * same names.
     */
    int updateByPrimaryKeySelective(User record);
    
    int updateByPrimaryKeySelectiveEyes(User record);

    /**
     * Overwrites every column except USER_ID and MAIN_PAGE with the record's values, so a null
     * field sets its column to null. Returns the number of rows changed.
     */
    @Update({
        "update jes_user",
        "set USER_ENAME = #{userEname,jdbcType=VARCHAR},",
          "USER_CNAME = #{userCname,jdbcType=VARCHAR},",
          "PASSWORD = #{password,jdbcType=VARCHAR},",
          "INST_ID = #{instId,jdbcType=VARCHAR},",
          "DEPART_ID = #{departId,jdbcType=VARCHAR},",
          "TEL = #{tel,jdbcType=VARCHAR},",
          "MOBILE = #{mobile,jdbcType=VARCHAR},",
          "ADDRESS = #{address,jdbcType=VARCHAR},",
          "EMAIL = #{email,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "IS_FIRST_LOGIN = #{isFirstLogin,jdbcType=VARCHAR},",
          "WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL},",
          "WRONG_PWD_DATE = #{wrongPwdDate,jdbcType=VARCHAR},",
          "IS_USER_LOCKED = #{isUserLocked,jdbcType=VARCHAR},",
          "USER_LOCKED_RESON = #{userLockedReson,jdbcType=VARCHAR},",
          "START_DATE = #{startDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR},",
          "DESCRIPTION = #{description,jdbcType=VARCHAR},",
          "ENABLED = #{enabled,jdbcType=VARCHAR},",
          "IS_DELETE = #{isDelete,jdbcType=VARCHAR},",
          "LAST_LOGIN_DATE = #{lastLoginDate,jdbcType=VARCHAR},",
          "PASSWORD_INITED = #{passwordInited,jdbcType=VARCHAR},",
          "IP_LOCKED = #{ipLocked,jdbcType=VARCHAR},",
          "WORK_STATE = #{workState,jdbcType=VARCHAR},",
          "CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR},",
          "CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
          "CHECK_USER = #{checkUser,jdbcType=VARCHAR},",
          "LAST_LOGIN_IP = #{lastLoginIp,jdbcType=VARCHAR}",
        "where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(User record);

    /**
     * Writes WRONG_PWD_COUNT as well as IS_FIRST_LOGIN, so both fields of t must hold the intended
     * values.
     */
    @Update({
    	"update jes_user",
      "set WRONG_PWD_COUNT = #{wrongPwdCount,jdbcType=DECIMAL},",
			"IS_FIRST_LOGIN = #{isFirstLogin,jdbcType=VARCHAR}",
    	"where USER_ID = #{userId,jdbcType=VARCHAR}"
    })
	int updateIsFirstLogin(User t);

    /**
     * The SQL comes from JesSqlProvider's selectUserByCondition, and MyBatis applies rowBounds to
     * page the result rows. Each row is returned as a column-to-value map.
     */
    @SelectProvider(type = JesSqlProvider.class, method= "selectUserByCondition")
	List<Map<String, String>> selectUserByCondition(RowBounds rowBounds, Map<String, String> condition);

    /**
     * Takes the same condition map as selectUserByCondition, without row bounds, and returns the
     * single count value.
     */
    @SelectProvider(type = JesSqlProvider.class, method= "selectUserCountByCondition")
	int selectUserCountByCondition(Map<String, String> condition);


}
