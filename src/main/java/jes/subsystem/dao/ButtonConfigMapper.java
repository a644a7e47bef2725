package jes.subsystem.dao;

import jes.pub.entity.ButtonConfig;
import jes.pub.entity.ButtonConfigKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * Unlike the other mappers here, this one extends no DAO interface. The key is composite:
 * button_id plus ss_id.
 */
public interface ButtonConfigMapper{

    /**
     *  Deletes a record
     *  delete from jes_button_config
     *  where button_id = ?
     *  and ss_id = ?
     */
    @Delete({
        "delete from jes_button_config",
        "where button_id = #{buttonId,jdbcType=VARCHAR}",
          "and ss_id = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ButtonConfigKey record);

    /**
     *  Save a new complete record
     *  insert into jes_button_config(button_id, ss_id, 
     *      button_f_id, button_text, 
     *      env_type_filter, sys_admin_filter, 
     *      role_filter, auth_filer_flag, 
     *      deal_type, httl_js_class_path, 
     *      p1, p2, 
     *      p3, p4, 
     *      p5, button_desc, 
     *      toolbar_id, toolbar_order)
     *  values (?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?)
     */
    @Insert({
        "insert into jes_button_config (button_id, ss_id, ",
        "button_f_id, button_text, ",
        "env_type_filter, sys_admin_filter, ",
        "role_filter, auth_filer_flag, ",
        "deal_type, httl_js_class_path, ",
        "p1, p2, p3, ",
        "p4, p5, button_desc, ",
        "toolbar_id, toolbar_order)",
        "values (#{buttonId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{buttonFId,jdbcType=VARCHAR}, #{buttonText,jdbcType=VARCHAR}, ",
        "#{envTypeFilter,jdbcType=VARCHAR}, #{sysAdminFilter,jdbcType=VARCHAR}, ",
        "#{roleFilter,jdbcType=VARCHAR}, #{authFilerFlag,jdbcType=CHAR}, ",
        "#{dealType,jdbcType=VARCHAR}, #{httlJsClassPath,jdbcType=VARCHAR}, ",
        "#{p1,jdbcType=VARCHAR}, #{p2,jdbcType=VARCHAR}, #{p3,jdbcType=VARCHAR}, ",
        "#{p4,jdbcType=VARCHAR}, #{p5,jdbcType=VARCHAR}, #{buttonDesc,jdbcType=VARCHAR}, ",
        "#{toolbarId,jdbcType=VARCHAR}, #{toolbarOrder,jdbcType=DECIMAL})"
    })
    int insert(ButtonConfig record);

    /**
     *  Save a new non-null field record
     *  insert into jes_button_config
     */
    int insertSelective(ButtonConfig record);

    /**
     *  Selects the record object field by primary key 
     *  select 
     *  button_id, ss_id, button_f_id, button_text, env_type_filter, sys_admin_filter, 
     *      role_filter, auth_filer_flag, deal_type, httl_js_class_path, p1, p2, p3, p4, 
     *      p5, button_desc, toolbar_id, toolbar_order
     *  from jes_button_config
     *  where button_id = ?
     *  and ss_id = ?
     */
    @Select({
        "select",
        "button_id, ss_id, button_f_id, button_text, env_type_filter, sys_admin_filter, ",
        "role_filter, auth_filer_flag, deal_type, httl_js_class_path, p1, p2, p3, p4, ",
        "p5, button_desc, toolbar_id, toolbar_order",
        "from jes_button_config",
        "where button_id = #{buttonId,jdbcType=VARCHAR}",
          "and ss_id = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ButtonConfig selectByPrimaryKey(ButtonConfigKey record);


    /**
     *  Update non-primary key but non-null fields
     *  update jes_button_config
     *  set button_f_id = ?,
     *      button_text = ?,
     *      env_type_filter = ?,
     *      sys_admin_filter = ?,
     *      role_filter = ?,
     *      auth_filer_flag = ?,
     *      deal_type = ?,
     *      httl_js_class_path = ?,
     *      p1 = ?,
     *      p2 = ?,
     *      p3 = ?,
     *      p4 = ?,
     *      p5 = ?,
     *      button_desc = ?,
     *      toolbar_id = ?,
     *      toolbar_order = ?
     *  where button_id = ?
     *  and ss_id = ?
     */
    int updateByPrimaryKeySelective(ButtonConfig record);

    /**
     *  Update non-primary key fields
     *  update jes_button_config
     *  set button_f_id = ?, 
     *      button_text = ?, 
     *      env_type_filter = ?, 
     *      sys_admin_filter = ?, 
     *      role_filter = ?, 
     *      auth_filer_flag = ?, 
     *      deal_type = ?, 
     *      httl_js_class_path = ?, 
     *      p1 = ?, 
     *      p2 = ?, 
     *      p3 = ?, 
     *      p4 = ?, 
     *      p5 = ?, 
     *      button_desc = ?, 
     *      toolbar_id = ?, 
     *      toolbar_order = ?
     *  where button_id = ?
     *  and ss_id = ?
     */
    @Update({
        "update jes_button_config",
        "set button_f_id = #{buttonFId,jdbcType=VARCHAR},",
          "button_text = #{buttonText,jdbcType=VARCHAR},",
          "env_type_filter = #{envTypeFilter,jdbcType=VARCHAR},",
          "sys_admin_filter = #{sysAdminFilter,jdbcType=VARCHAR},",
          "role_filter = #{roleFilter,jdbcType=VARCHAR},",
          "auth_filer_flag = #{authFilerFlag,jdbcType=CHAR},",
          "deal_type = #{dealType,jdbcType=VARCHAR},",
          "httl_js_class_path = #{httlJsClassPath,jdbcType=VARCHAR},",
          "p1 = #{p1,jdbcType=VARCHAR},",
          "p2 = #{p2,jdbcType=VARCHAR},",
          "p3 = #{p3,jdbcType=VARCHAR},",
          "p4 = #{p4,jdbcType=VARCHAR},",
          "p5 = #{p5,jdbcType=VARCHAR},",
          "button_desc = #{buttonDesc,jdbcType=VARCHAR},",
          "toolbar_id = #{toolbarId,jdbcType=VARCHAR},",
          "toolbar_order = #{toolbarOrder,jdbcType=DECIMAL}",
        "where button_id = #{buttonId,jdbcType=VARCHAR}",
          "and ss_id = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ButtonConfig record);

}
