/*
 * Maps MyBatis statements onto jes_sub_system, one row per subsystem keyed by SS_ID, and adds to
 * the contract inherited from SubSystemMapperDao. querySub is the one query whose SQL is not
 * fixed: SysSqlProvider.querySub builds it at run time from the string map it is given. The list
 * queries all sort by SS_ORDER, and getMenu keeps only rows with SS_MENU_VISIBLE = 'Y'. The insert
 * and update bind the column SS_DEAFULT_PAGE to the property ssDeafultPage with that spelling, so
 * renaming either side breaks the binding.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.SubSystem;
import jes.subsystem.daoX.SubSystemMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface SubSystemMapper extends SubSystemMapperDao{
	
	
	/**
	 * Overrides the inherited declaration so its SQL comes from the provider. The params map is
	 * handed to SysSqlProvider.querySub, and each returned row is mapped through BaseResultMap.
	 */
	@Override
    @SelectProvider(type=SysSqlProvider.class, method="querySub")
    @ResultMap("BaseResultMap")
	List<SubSystem> querySub(Map<String, String> params);
	
    
    /**
     * getAll and getList below run the same statement and return every subsystem, including those
     * hidden from the menu.
     */
    @Select("select * from jes_sub_system order by SS_ORDER")
    @ResultMap("BaseResultMap")
    List<SubSystem> getAll();
    
    /*
     * 获取所有子系统列表
     * */
    @Select("select * from jes_sub_system order by SS_ORDER")
    @ResultMap("BaseResultMap")
    List<SubSystem> getList();
    
   //获取菜单中可见的子系统
    @Override
	@Select("select * from jes_sub_system where SS_MENU_VISIBLE = 'Y' order by SS_ORDER")
    @ResultMap("BaseResultMap")
    List<SubSystem> getMenu();

	
    /**
     * Removes only the jes_sub_system row; this statement does not touch jes_ss_config rows that
     * carry the same SS_ID.
     */
    @Delete({
        "delete from jes_sub_system",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String ssId);
    
    
    
    /**
     * Writes all nineteen columns in one statement, so an unset field is stored as NULL. SS_ORDER
     * is bound as DECIMAL because the list queries sort on it.
     */
    @Insert({
        "insert into jes_sub_system (SS_ID, SS_NAME, ",
        "SS_INNER_URL, SS_OUTER_URL, ",
        "SS_ICON, SS_MENU_VISIBLE, ",
        "SS_RUNNING_STATE, SS_TEST_URI, ",
        "SS_DEAFULT_PAGE, SS_ADMIN1, ",
        "SS_ADMIN2, SS_ADMIN3, ",
        "SS_SUBJECT, SS_EXT, ",
        "SS_DESC, SS_ORDER, ",
        "SS_URL_EXT, SS_SHOW_TYPE, ",
        "SS_DATASOURCE_ID)",
        "values (#{ssId,jdbcType=VARCHAR}, #{ssName,jdbcType=VARCHAR}, ",
        "#{ssInnerUrl,jdbcType=VARCHAR}, #{ssOuterUrl,jdbcType=VARCHAR}, ",
        "#{ssIcon,jdbcType=VARCHAR}, #{ssMenuVisible,jdbcType=VARCHAR}, ",
        "#{ssRunningState,jdbcType=VARCHAR}, #{ssTestUri,jdbcType=VARCHAR}, ",
        "#{ssDeafultPage,jdbcType=VARCHAR}, #{ssAdmin1,jdbcType=VARCHAR}, ",
        "#{ssAdmin2,jdbcType=VARCHAR}, #{ssAdmin3,jdbcType=VARCHAR}, ",
        "#{ssSubject,jdbcType=VARCHAR}, #{ssExt,jdbcType=VARCHAR}, ",
        "#{ssDesc,jdbcType=VARCHAR}, #{ssOrder,jdbcType=DECIMAL}, ",
        "#{ssUrlExt,jdbcType=VARCHAR}, #{ssShowType,jdbcType=VARCHAR}, ",
        "#{ssDatasourceId,jdbcType=VARCHAR})"
    })
    int insert(SubSystem record);

    /**
     * Has no SQL annotation here; MyBatis resolves it by id in the mapper namespace.
     */
    int insertSelective(SubSystem record);

    /**
     * Returns null when the SS_ID is unknown; MyBatis throws if more than one row matches.
     */
    @Select({
        "select",
        "SS_ID, SS_NAME, SS_INNER_URL, SS_OUTER_URL, SS_ICON, SS_MENU_VISIBLE, SS_RUNNING_STATE, ",
        "SS_TEST_URI, SS_DEAFULT_PAGE, SS_ADMIN1, SS_ADMIN2, SS_ADMIN3, SS_SUBJECT, SS_EXT, ",
        "SS_DESC, SS_ORDER, SS_URL_EXT, SS_SHOW_TYPE, SS_DATASOURCE_ID",
        "from jes_sub_system",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    SubSystem selectByPrimaryKey(String ssId);

    /**
     * Has no SQL annotation here; it depends on a statement with this id in the mapper namespace.
     */
    int updateByPrimaryKeySelective(SubSystem record);

    /**
     * Sets every column except SS_ID from the record, so a record that carries only the changed
     * fields blanks out all the others. The row is found by SS_ID, and the return value is 0 when
     * no row has that id.
     */
    @Update({
        "update jes_sub_system",
        "set SS_NAME = #{ssName,jdbcType=VARCHAR},",
          "SS_INNER_URL = #{ssInnerUrl,jdbcType=VARCHAR},",
          "SS_OUTER_URL = #{ssOuterUrl,jdbcType=VARCHAR},",
          "SS_ICON = #{ssIcon,jdbcType=VARCHAR},",
          "SS_MENU_VISIBLE = #{ssMenuVisible,jdbcType=VARCHAR},",
          "SS_RUNNING_STATE = #{ssRunningState,jdbcType=VARCHAR},",
          "SS_TEST_URI = #{ssTestUri,jdbcType=VARCHAR},",
          "SS_DEAFULT_PAGE = #{ssDeafultPage,jdbcType=VARCHAR},",
          "SS_ADMIN1 = #{ssAdmin1,jdbcType=VARCHAR},",
          "SS_ADMIN2 = #{ssAdmin2,jdbcType=VARCHAR},",
          "SS_ADMIN3 = #{ssAdmin3,jdbcType=VARCHAR},",
          "SS_SUBJECT = #{ssSubject,jdbcType=VARCHAR},",
          "SS_EXT = #{ssExt,jdbcType=VARCHAR},",
          "SS_DESC = #{ssDesc,jdbcType=VARCHAR},",
          "SS_ORDER = #{ssOrder,jdbcType=DECIMAL},",
          "SS_URL_EXT = #{ssUrlExt,jdbcType=VARCHAR},",
          "SS_SHOW_TYPE = #{ssShowType,jdbcType=VARCHAR},",
          "SS_DATASOURCE_ID = #{ssDatasourceId,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(SubSystem record);
    
  
}
