/*
 * MyBatis mapper for jes_message, keyed by the single column MSG_ID. It reads, writes and deletes
 * whole message rows, including sender, recipient, body, send time, expiry flag, a base message id
 * and URL fields. SEND_TIME is bound as VARCHAR and EXPIRED_FLAG as CHAR, so callers pass both as
 * strings. The unannotated selective methods bind by name to statements in the mapper
 * configuration.
 */
package jes.subsystem.dao;

import jes.pub.entity.Message;
import jes.subsystem.daoX.MessageMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface MessageMapper extends MessageMapperDao {
    /**
     * Removes at most one message, because MSG_ID alone is the key; returns 0 when the id is
     * absent.
     */
    @Delete({
        "delete from jes_message",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String msgId);

    /**
     * Inserts all ten columns, so unset fields become NULL and MSG_ID must be supplied by the
     * caller.
     */
    @Insert({
        "insert into jes_message (MSG_ID, FROM_USER, ",
            "TO_USER, MSG_BODY, ",
            "SEND_TIME, EXPIRED_FLAG, ",
            "BASE_MSG_ID, URL_TYPE, ",
            "URL_KEY, SS_ID)",
        "values (#{msgId,jdbcType=VARCHAR}, #{fromUser,jdbcType=VARCHAR}, ",
            "#{toUser,jdbcType=VARCHAR}, #{msgBody,jdbcType=VARCHAR}, ",
            "#{sendTime,jdbcType=VARCHAR}, #{expiredFlag,jdbcType=CHAR}, ",
            "#{baseMsgId,jdbcType=VARCHAR}, #{urlType,jdbcType=VARCHAR}, ",
            "#{urlKey,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR})"
    })
    int insert(Message record);

    int insertSelective(Message record);

    /**
     * Rows are converted through BaseResultMap; null is returned when no message has this id.
     */
    @Select({
        "select",
        "MSG_ID, FROM_USER, TO_USER, MSG_BODY, SEND_TIME, EXPIRED_FLAG, BASE_MSG_ID, ",
        "URL_TYPE, URL_KEY, SS_ID",
        "from jes_message",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    Message selectByPrimaryKey(String msgId);

    int updateByPrimaryKeySelective(Message record);

    /**
     * Rewrites every column except MSG_ID, SS_ID included, so the record must be fully populated
     * first.
     */
    @Update({
        "update jes_message",
        "set FROM_USER = #{fromUser,jdbcType=VARCHAR},",
          "TO_USER = #{toUser,jdbcType=VARCHAR},",
          "MSG_BODY = #{msgBody,jdbcType=VARCHAR},",
          "SEND_TIME = #{sendTime,jdbcType=VARCHAR},",
          "EXPIRED_FLAG = #{expiredFlag,jdbcType=CHAR},",
          "BASE_MSG_ID = #{baseMsgId,jdbcType=VARCHAR},",
          "URL_TYPE = #{urlType,jdbcType=VARCHAR},",
          "URL_KEY = #{urlKey,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(Message record);
}
