/*
 * Runs MyBatis annotation queries over jes_sub_system: several list reads, most of them mapped
 * through the BaseResultMap result map, and one update of a single column. Rows come back ordered
 * by SS_ORDER or SS_ID where the SQL orders them.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.SubSystem;
import jes.subsystem.dao.SysSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface SubSystemMapperDao {
	/**
	 * 查询所有非GROUP子系统
	 */
	@Select({"select SS_NAME ,SS_ID",
			"from jes_sub_system",
			"where SS_SUBJECT!='GROUP'"})
	@ResultMap("BaseResultMap")
	List<SubSystem> selectSubsystem();
	
	@Select("select * from jes_sub_system order by SS_ORDER")
	@ResultMap("BaseResultMap")
	List<SubSystem> selectAllSubSystem();
	
	/**
	 * The SQL is built at call time by SysSqlProvider.querySub from the condition map, and rows
	 * map through BaseResultMap.
	 */
	@ResultMap("BaseResultMap")
	@SelectProvider(type=SysSqlProvider.class,method="querySub")
	List<SubSystem> querySub(Map<String,String> condition);
	
	@Select("select * from jes_sub_system where SS_MENU_VISIBLE = 'Y' order by SS_ORDER")
	@ResultMap(value="BaseResultMap")
	List<SubSystem> getMenu();
	
	/**
	 * Returns bare column maps with no result map, and leaves out GROUP-subject rows as
	 * selectSubsystem does.
	 */
	@Select("select SS_ID,SS_NAME from jes_sub_system s where SS_SUBJECT!='GROUP' order by SS_ID")
	List<HashMap<String,String>> selectSsId();
	
	/**
	 * Returns the rows changed, 0 when no SS_ID matches; a null ssExt writes NULL.
	 */
	@Update({"update jes_sub_system",
			"set SS_EXT = #{ssExt,jdbcType=VARCHAR}",
			"where SS_ID = #{ssId,jdbcType=VARCHAR}"})
	int updateSsExtBySsId(@Param("ssId")String ssId, @Param("ssExt")String ssExt);
}
