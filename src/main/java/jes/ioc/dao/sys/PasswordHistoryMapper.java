/*
 * Maps the jes_pwd_his password-history table for MyBatis, where each row is keyed by USER_ID and
 * EXPIRY_TIME together. Key-based methods take a PasswordHistoryKey, record-based ones a
 * PasswordHistory, and selectUserPwdHis pages through one user's history newest first.
 */
package jes.ioc.dao.sys;

import java.util.List;

import jes.ioc.daoX.sys.PasswordHistoryMapperDAO;
import jes.ioc.entity.sys.PasswordHistory;
import jes.ioc.entity.sys.PasswordHistoryKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface PasswordHistoryMapper extends PasswordHistoryMapperDAO {
	/**
	 * Both key columns must match, so only one history entry is removed.
	 */
	@Delete({
		"delete from jes_pwd_his",
		"where USER_ID = #{userId,jdbcType=VARCHAR}",
		"and EXPIRY_TIME = #{expiryTime,jdbcType=VARCHAR}"
	})
	int deleteByPrimaryKey(PasswordHistoryKey key);

	@Insert({
		"insert into jes_pwd_his (USER_ID, EXPIRY_TIME, ",
		"PASSWORD)",
		"values (#{userId,jdbcType=VARCHAR}, #{expiryTime,jdbcType=VARCHAR}, ",
		"#{password,jdbcType=VARCHAR})"
	})
	int insert(PasswordHistory record);

	/**
	 * Has no SQL annotation, so MyBatis needs an XML statement with this id for it.
	 */
	int insertSelective(PasswordHistory record);

	@Select({
		"select",
		"USER_ID, EXPIRY_TIME, PASSWORD",
		"from jes_pwd_his",
		"where USER_ID = #{userId,jdbcType=VARCHAR}",
		"and EXPIRY_TIME = #{expiryTime,jdbcType=VARCHAR}"
	})
	@ResultMap("BaseResultMap")
	PasswordHistory selectByPrimaryKey(PasswordHistoryKey key);

	int updateByPrimaryKeySelective(PasswordHistory record);

	/**
	 * Only PASSWORD changes; the key columns locate the row.
	 */
	@Update({
		"update jes_pwd_his",
		"set PASSWORD = #{password,jdbcType=VARCHAR}",
		"where USER_ID = #{userId,jdbcType=VARCHAR}",
		"and EXPIRY_TIME = #{expiryTime,jdbcType=VARCHAR}"
	})
	int updateByPrimaryKey(PasswordHistory record);

	/**
	 * RowBounds is applied by MyBatis rather than bound into the SQL; RowBounds(0, 5) keeps the
	 * first five rows. EXPIRY_TIME is VARCHAR, so descending order is by string comparison.
	 */
	@Select("select * from jes_pwd_his t where t.USER_ID=#{userId,jdbcType=VARCHAR} order by t.EXPIRY_TIME desc")
	@ResultMap("BaseResultMap")
	List<PasswordHistory> selectUserPwdHis(RowBounds rw,String userId);

}
