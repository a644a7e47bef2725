/*
 * MyBatis mapper for jes_favorite, a user's saved items identified by USER_ID, SS_ID, OBJECT_TYPE
 * and OBJECT_ID and grouped by FOLDER. Some queries map rows through column aliases and others
 * through BaseResultMap. Deletes return the number of rows removed.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.Favorite;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 对收藏固化表进行操作的mybatis接口
 */

public interface FavoriteMapperDAO {
	/**
	 * Maps columns through aliases instead of a result map, and returns only 'menu' entries,
	 * sorted by folder, then subsystem.
	 */
	@Select("select OBJECT_ID as objectId,OBJECT_TYPE as objectType,FOLDER as folder,USER_ID as userId,SS_ID as ssId,object_name as objectName,object_value as objectValue from jes_favorite   where USER_ID=#{userId,jdbcType=VARCHAR}"
			+ " and OBJECT_TYPE='menu' order by folder,ssId ")
	List<Favorite> selectMenusByUserId(String userId);

	/**
	 * Matches all four identifying columns, so it removes at most the entries sharing one full key
	 * and returns 0 if none exist.
	 */
	@Delete("delete from jes_favorite where USER_ID=#{userId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR} "
			+ "and OBJECT_TYPE=#{objectType,jdbcType=VARCHAR} and OBJECT_ID=#{objectId,jdbcType=VARCHAR}")
	int deleteFavoriteByPrimayKey(@Param("userId") String userId,
			@Param("objectId") String objectId, @Param("ssId") String ssId,
			@Param("objectType") String objectType);

	/**
	 * Returns a single Favorite, so MyBatis gives null when nothing matches and throws if more
	 * than one row shares the key.
	 */
	@Select("select OBJECT_ID as objectId,OBJECT_TYPE as objectType,FOLDER as folder,USER_ID as userId,SS_ID as ssId ,OBJECT_NAME as objectName,OBJECT_VALUE as objectValue from jes_favorite"
			+ " where USER_ID=#{userId,jdbcType=VARCHAR} and OBJECT_ID=#{objectId,jdbcType=VARCHAR} and OBJECT_TYPE=#{objectType,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}")
	Favorite getFavoriteByPrimayKey(@Param("userId") String userId,
			@Param("objectId") String objectId, @Param("ssId") String ssId,
			@Param("objectType") String objectType);

	/**
	 * Unlike the key delete, it drops every entry of one type within a subsystem for the user,
	 * across all folders and object IDs.
	 */
	@Delete("delete from jes_favorite where USER_ID=#{userId,jdbcType=VARCHAR} and SS_ID=#{ssId,jdbcType=VARCHAR}\tand OBJECT_TYPE=#{objectType,jdbcType=VARCHAR}")
	int deleteFavoriteBySubsystem(@Param("userId") String userId,
			@Param("ssId") String ssId, @Param("objectType") String objectType);
	
	/**
	 * Parameters are read from the Favorite's userId, ssId, folder and objectType properties, so
	 * any of them left null matches no rows.
	 */
	@Select({
		"select *  from jes_favorite",        
		" where USER_ID=#{userId,jdbcType=VARCHAR} AND SS_ID=#{ssId,jdbcType=VARCHAR} and FOLDER=#{folder,jdbcType=VARCHAR}",        
		" and OBJECT_TYPE=#{objectType,jdbcType=VARCHAR} " })
	@ResultMap({ "BaseResultMap" })
	List<Favorite> selectFavoritesByZB(Favorite favorite);

	/**
	 * Counts only 'menu' entries of one user in one subsystem, whatever their folder.
	 */
	@Select({"select count(*)  from jes_favorite",        
		" where USER_ID=#{userId,jdbcType=VARCHAR} AND SS_ID=#{ssId,jdbcType=VARCHAR}",
		" and OBJECT_TYPE='menu'" })
	int countFavoritesMenuBySsId(@Param("userId") String userId,@Param("ssId") String ssId);
	
	/**
	 * 
	 * 通过ssId、userId和objectType查询出所有的实体
	 * 
	 * @param ssId
	 * @param userId
	 * @param objectType
	 * @return
	 */
	@Select({
		"select OBJECT_ID, OBJECT_TYPE, SS_ID, USER_ID, FOLDER, OBJECT_NAME, OBJECT_VALUE from jes_favorite",
		"where SS_ID=#{ssId,jdbcType=VARCHAR} and USER_ID=#{userId,jdbcType=VARCHAR} and OBJECT_TYPE=#{objectType,jdbcType=VARCHAR} order by OBJECT_VALUE"
	})
	@ResultMap(value={"BaseResultMap"})
	List<Favorite> selectBySsIdAndType(@Param("ssId") String ssId, @Param("userId") String userId, @Param("objectType") String objectType);
	
	
}
