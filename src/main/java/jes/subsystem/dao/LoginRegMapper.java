/*
 * Keeps login records in jes_login_reg keyed by LOGIN_ID, binding every field as VARCHAR through
 * annotated MyBatis SQL. The two selective methods have no SQL here and run the statements mapped
 * under their interface-and-method ids.
 */
package jes.subsystem.dao;

import jes.pub.entity.LoginReg;
import jes.subsystem.daoX.LoginRegMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface LoginRegMapper extends LoginRegMapperDao {
    /**
     * Returns the number of rows deleted, which is 0 when the login id is not present.
     */
    @Delete({
        "delete from jes_login_reg",
        "where LOGIN_ID = #{loginId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String loginId);

    @Insert({
        "insert into jes_login_reg (LOGIN_ID, USER_ID, ",
        "LOGIN_TIME, LOGIN_IP, ",
        "LOGIN_DESC, LOGIN_EXPIRY, ",
        "LOGIN_HAERT_TIME, SESSION_EX)",
        "values (#{loginId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
        "#{loginTime,jdbcType=VARCHAR}, #{loginIp,jdbcType=VARCHAR}, ",
        "#{loginDesc,jdbcType=VARCHAR}, #{loginExpiry,jdbcType=VARCHAR}, ",
        "#{loginHaertTime,jdbcType=VARCHAR}, #{sessionEx,jdbcType=VARCHAR})"
    })
    int insert(LoginReg record);

    int insertSelective(LoginReg record);

    /**
     * Returns null when no row has this LOGIN_ID.
     */
    @Select({
        "select",
        "LOGIN_ID, USER_ID, LOGIN_TIME, LOGIN_IP, LOGIN_DESC, LOGIN_EXPIRY, LOGIN_HAERT_TIME, ",
        "SESSION_EX",
        "from jes_login_reg",
        "where LOGIN_ID = #{loginId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    LoginReg selectByPrimaryKey(String loginId);

    int updateByPrimaryKeySelective(LoginReg record);

    /**
     * Writes all seven non-key columns, so changing one field such as LOGIN_HAERT_TIME needs a
     * record with every other field filled in, or those columns become NULL.
     */
    @Update({
        "update jes_login_reg",
        "set USER_ID = #{userId,jdbcType=VARCHAR},",
          "LOGIN_TIME = #{loginTime,jdbcType=VARCHAR},",
          "LOGIN_IP = #{loginIp,jdbcType=VARCHAR},",
          "LOGIN_DESC = #{loginDesc,jdbcType=VARCHAR},",
          "LOGIN_EXPIRY = #{loginExpiry,jdbcType=VARCHAR},",
          "LOGIN_HAERT_TIME = #{loginHaertTime,jdbcType=VARCHAR},",
          "SESSION_EX = #{sessionEx,jdbcType=VARCHAR}",
        "where LOGIN_ID = #{loginId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(LoginReg record);
}
