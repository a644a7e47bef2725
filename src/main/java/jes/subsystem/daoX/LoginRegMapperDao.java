/*
 * Inherits the admin lookups and adds online-user paging over jes_login_reg, user search, and
 * deletion of login records by id list, by user and IP, or by user. Each paged query has a count
 * method taking the same condition map.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface LoginRegMapperDao extends LoginMapperDAO{

	@SelectProvider(type=JesSqlProvider.class,method="getOnlineUser")
	public List<Map<String,String>> getOnlineUser(RowBounds rowBounds, Map<String,String> condition);
	
	/**
	 * The query is used as a LIKE pattern exactly as given, so callers must add wildcards for
	 * partial matches.
	 */
	@Select("select USER_ID,USER_CNAME from jes_user where  USER_ID like #{query,jdbcType=VARCHAR} or user_cname like #{query,jdbcType=VARCHAR}")
	public List<Map<String,String>> searchUsers(@Param("query") String query);
	
	@SelectProvider(type=JesSqlProvider.class,method="getOnlineUserCount")
	public int getOnlineUserCount(Map<String,String> condition);
	/**
	 * The id string has apostrophes and spaces stripped and is split on commas, so "'a1', 'b2'"
	 * binds as IN (?, ?) with a1 and b2; returns the number of rows deleted.
	 */
	@Delete({
	    "<script>",
	    "delete from jes_login_reg",
	    "where LOGIN_ID in",
	    "<foreach item='id' collection='loginIds.replace(\"&apos;\", \"\").replace(\" \", \"\").split(\",\")' open='(' separator=',' close=')'>",
	    "#{id}",
	    "</foreach>",
	    "</script>"
	})
	int deleteByIds(@Param("loginIds") String loginIds);
	
	/**
	 * Removes only the logins of that user from that IP.
	 */
	@Delete({
	    "delete from jes_login_reg",
	    "where USER_ID=#{userId,jdbcType=VARCHAR} AND LOGIN_IP=#{ip,jdbcType=VARCHAR}"
	})
	int deleteByUserIp(@Param("userId") String userId, @Param("ip") String ip);

	@Delete({
	    "delete from jes_login_reg",
	    "where USER_ID=#{userId,jdbcType=VARCHAR}"
	})
	int deleteByUserId(@Param("userId") String userId);
	@SelectProvider(type=JesSqlProvider.class,method="getOnlineUserNative")
	public List<Map<String,String>> getOnlineUserNative(RowBounds rowBounds, Map<String,String> condition);
	
	@SelectProvider(type=JesSqlProvider.class,method="getOnlineUserNativeCount")
	public int getOnlineUserNativeCount(Map<String,String> condition);
	
	@SelectProvider(type=JesSqlProvider.class,method="getOnlineUserNativeQuery")
	public List<Map<String,String>> getOnlineUserNativeQuery(RowBounds rowBounds, Map<String,String> condition);

}
