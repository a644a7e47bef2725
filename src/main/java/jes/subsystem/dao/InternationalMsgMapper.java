/*
 * Stores message texts in jes_international_msg, where each row is identified by the three-part
 * key INTERNATIONAL_TYPE, MESSAGE_KEY and SS_ID and holds an English and a Chinese content column.
 * Delete, select and update all require all three key parts to match, so a key with any part null
 * matches no row, because SQL treats a comparison with NULL under = as unknown.
 */
package jes.subsystem.dao;

import jes.pub.entity.InternationalMsg;
import jes.pub.entity.InternationalMsgKey;
import jes.subsystem.daoX.InternationalMsgMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface InternationalMsgMapper extends InternationalMsgMapperDAO {
    @Delete({
        "delete from jes_international_msg",
        "where INTERNATIONAL_TYPE = #{internationalType,jdbcType=VARCHAR}",
          "and MESSAGE_KEY = #{messageKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(InternationalMsgKey key);

    /**
     * Writes the key fields along with the content and returns the number of rows inserted.
     */
    @Insert({
        "insert into jes_international_msg (INTERNATIONAL_TYPE, MESSAGE_KEY, ",
        "SS_ID, MESSAGE_EN_CONTENT, ",
        "MESSAGE_ZH_CONTENT)",
        "values (#{internationalType,jdbcType=VARCHAR}, #{messageKey,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR}, #{messageEnContent,jdbcType=VARCHAR}, ",
        "#{messageZhContent,jdbcType=VARCHAR})"
    })
    int insert(InternationalMsg record);

    /**
     * This method has no SQL annotation, so it runs the mapped statement whose id is this
     * interface and method name.
     */
    int insertSelective(InternationalMsg record);

    @Select({
        "select",
        "INTERNATIONAL_TYPE, MESSAGE_KEY, SS_ID, MESSAGE_EN_CONTENT, MESSAGE_ZH_CONTENT",
        "from jes_international_msg",
        "where INTERNATIONAL_TYPE = #{internationalType,jdbcType=VARCHAR}",
          "and MESSAGE_KEY = #{messageKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    InternationalMsg selectByPrimaryKey(InternationalMsgKey key);

    int updateByPrimaryKeySelective(InternationalMsg record);

    /**
     * Only the two content columns change; the key fields of record select the row and are never
     * rewritten, and a null content field sets its column to NULL.
     */
    @Update({
        "update jes_international_msg",
        "set MESSAGE_EN_CONTENT = #{messageEnContent,jdbcType=VARCHAR},",
          "MESSAGE_ZH_CONTENT = #{messageZhContent,jdbcType=VARCHAR}",
        "where INTERNATIONAL_TYPE = #{internationalType,jdbcType=VARCHAR}",
          "and MESSAGE_KEY = #{messageKey,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(InternationalMsg record);
}
