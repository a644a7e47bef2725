/*
 * Maps the jes_config settings table for MyBatis, keyed by ITEM_ID. Besides insert, delete and
 * lookup by id, it reads every item sorted by group and order, and updates values either for an
 * item passed in a record or for the fixed JES_LISENCE item.
 */
package jes.ioc.dao.sys;

import java.util.List;

import jes.ioc.entity.sys.SystemConfig;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface SystemConfigMapper {
	@Delete({
		"delete from jes_config",
		"where ITEM_ID = #{itemId,jdbcType=VARCHAR}"
	})
	int deleteByPrimaryKey(String itemId);

	@Insert({
		"insert into jes_config (ITEM_ID, ITEM_NAME, ",
		"ITEM_VALUE, ITEM_TYPE, ",
		"ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
		"ITEM_DESC, ITEM_VERSION, ",
		"ITEM_GROUP, ITEM_ORDER, ",
		"ITEM_EXT)",
		"values (#{itemId,jdbcType=VARCHAR}, #{itemName,jdbcType=VARCHAR}, ",
		"#{itemValue,jdbcType=VARCHAR}, #{itemType,jdbcType=VARCHAR}, ",
		"#{itemTypeArguments,jdbcType=VARCHAR}, #{itemDefaultValue,jdbcType=VARCHAR}, ",
		"#{itemDesc,jdbcType=VARCHAR}, #{itemVersion,jdbcType=VARCHAR}, ",
		"#{itemGroup,jdbcType=VARCHAR}, #{itemOrder,jdbcType=DECIMAL}, ",
		"#{itemExt,jdbcType=VARCHAR})"
	})
	int insert(SystemConfig record);

	/**
	 * Has no SQL annotation, so MyBatis needs an XML statement with this id for it.
	 */
	int insertSelective(SystemConfig record);

	@Select({
		"select",
		"ITEM_ID, ITEM_NAME, ITEM_VALUE, ITEM_TYPE, ITEM_TYPE_ARGUMENTS, ITEM_DEFAULT_VALUE, ",
		"ITEM_DESC, ITEM_VERSION, ITEM_GROUP, ITEM_ORDER, ITEM_EXT",
		"from jes_config",
		"where ITEM_ID = #{itemId,jdbcType=VARCHAR}"
	})
	@ResultMap("BaseResultMap")
	SystemConfig selectByPrimaryKey(String itemId);

	/**
	 * Despite its name, this changes only ITEM_VALUE; other fields of the record are ignored.
	 */
	@Update({
		"update jes_config",
		"set ITEM_VALUE = #{itemValue,jdbcType=VARCHAR}",
		"where ITEM_ID = #{itemId,jdbcType=VARCHAR}"
	})
	int updateByPrimaryKey(SystemConfig record);

	/**
	 * Sorted by item_group, then item_order within each group.
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from jes_config order by item_group,item_order ")
	List<SystemConfig> getAll();
	@Update("update jes_config set ITEM_VALUE = #{lisenceNum,jdbcType=VARCHAR} where ITEM_ID='JES_LISENCE'")
	int updateLisence(@Param("lisenceNum")String lisenceNum);
	
}
