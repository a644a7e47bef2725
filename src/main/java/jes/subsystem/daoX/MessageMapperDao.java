/*
 * Reads, pages, expires and deletes rows of jes_message addressed to a user, and searches jes_user
 * for recipients. The #{0} placeholders bind the user id or base message id argument.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.Message;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface MessageMapperDao {
    /**
     * Both id and recipient must match, so a user can remove only a message addressed to them.
     */
    @Delete({
        "delete from jes_message",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR} and TO_USER=#{userId,jdbcType=VARCHAR}"
    })
    int deleteMyMsgById(@Param("msgId") String msgId,@Param("userId") String userId);

    /**
     * Rows are ordered by EXPIRED_FLAG descending, then newest send time first.
     */
    @Select("select * from jes_message where TO_USER=#{0,jdbcType=VARCHAR}  order by EXPIRED_FLAG DESC, SEND_TIME DESC")
    @ResultMap("BaseResultMap")
    List<Message> getToUserMessages(String userId);
    
    /**
     * Same query and order as getToUserMessages, with RowBounds selecting the page window.
     */
    @Select("select * from jes_message where TO_USER=#{0,jdbcType=VARCHAR}  order by EXPIRED_FLAG DESC, SEND_TIME DESC")
    @ResultMap("BaseResultMap")
    List<Message> getToUserMessagesForPage(RowBounds rowBounds,String userId);
    
    @Select("select * from jes_message where  BASE_MSG_ID=#{0,jdbcType=VARCHAR} order by SEND_TIME DESC")
    @ResultMap("BaseResultMap")
    List<Message> getMsgsBybaseMsgId(String baseMsgId);
    
    /**
     * Sets the flag on one message by id regardless of recipient; returns 0 if the id is unknown.
     */
    @Update({
        "update jes_message",
          "set EXPIRED_FLAG = #{expiredFlag,jdbcType=CHAR}",
        "where MSG_ID = #{msgId,jdbcType=VARCHAR}"
    })
    int setExpiredFlag(@Param("msgId") String msgId, @Param("expiredFlag") String expiredFlag);



	
	@Select("select USER_ID,USER_CNAME from jes_user where  USER_ID like #{query,jdbcType=VARCHAR} or user_cname like #{query,jdbcType=VARCHAR}")
	public List<Map<String,String>> searchUsers(@Param("query") String query);
	
	/**
	 * Count paired with listUserMessages over the same condition map, returned as a long.
	 */
	@SelectProvider(type=JesSqlProvider.class,method="countUserMessages")
	long countUserMessages(Map<String, String> condition);
	
	@SelectProvider(type=JesSqlProvider.class,method="listUserMessages")
	@ResultMap("BaseResultMap")
	List<Message> listUserMessages(RowBounds rowBounds,Map<String, String> condition);
}
