/*
 * Stores and reads rows of jes_notify_message by MSG_ID through annotated MyBatis SQL, binding
 * every field as VARCHAR except SEND_FLAG, which binds as CHAR. insertSelective and
 * updateByPrimaryKeySelective carry no SQL here, so MyBatis runs the statements mapped under their
 * interface-and-method ids.
 */
package jes.subsystem.dao;

import jes.pub.entity.JesNotifyMessage;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesNotifyMessageMapper {
    /**
     * Returns the number of rows deleted, which is 0 when the MSG_ID is not present.
     */
    @Delete({
        "delete from jes_notify_message",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String msgId);

    /**
     * The sixteen columns and sixteen values pair up by position, so both lists must change
     * together whenever a field is added.
     */
    @Insert({
        "insert into jes_notify_message (MSG_ID, SOURCE_ID, ",
        "CREATE_USER, MSG_BODY, ",
        "CREATE_TIME, BUSSINESS_TYPE, ",
        "PRIORITY, IMPORTANCE, ",
        "SEND_TIME, SEND_FLAG, ",
        "SS_ID, V1, V2, ",
        "V3, V4, V5)",
        "values (#{msgId,jdbcType=VARCHAR}, #{sourceId,jdbcType=VARCHAR}, ",
        "#{createUser,jdbcType=VARCHAR}, #{msgBody,jdbcType=VARCHAR}, ",
        "#{createTime,jdbcType=VARCHAR}, #{bussinessType,jdbcType=VARCHAR}, ",
        "#{priority,jdbcType=VARCHAR}, #{importance,jdbcType=VARCHAR}, ",
        "#{sendTime,jdbcType=VARCHAR}, #{sendFlag,jdbcType=CHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, ",
        "#{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR})"
    })
    int insert(JesNotifyMessage record);

    int insertSelective(JesNotifyMessage record);

    /**
     * Returns null when no message has this MSG_ID.
     */
    @Select({
        "select",
        "MSG_ID, SOURCE_ID, CREATE_USER, MSG_BODY, CREATE_TIME, BUSSINESS_TYPE, PRIORITY, ",
        "IMPORTANCE, SEND_TIME, SEND_FLAG, SS_ID, V1, V2, V3, V4, V5",
        "from jes_notify_message",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    JesNotifyMessage selectByPrimaryKey(String msgId);

    int updateByPrimaryKeySelective(JesNotifyMessage record);

    /**
     * Overwrites every column except MSG_ID, including SS_ID and SEND_FLAG. A record that was
     * loaded, changed and written back keeps its other values, but a record built with only some
     * fields set clears the rest to NULL.
     */
    @Update({
        "update jes_notify_message",
        "set SOURCE_ID = #{sourceId,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "MSG_BODY = #{msgBody,jdbcType=VARCHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR},",
          "BUSSINESS_TYPE = #{bussinessType,jdbcType=VARCHAR},",
          "PRIORITY = #{priority,jdbcType=VARCHAR},",
          "IMPORTANCE = #{importance,jdbcType=VARCHAR},",
          "SEND_TIME = #{sendTime,jdbcType=VARCHAR},",
          "SEND_FLAG = #{sendFlag,jdbcType=CHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V4 = #{v4,jdbcType=VARCHAR},",
          "V5 = #{v5,jdbcType=VARCHAR}",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesNotifyMessage record);
}
