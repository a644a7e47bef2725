/*
 * Loads every message of one international type for one subsystem, each row carrying both the
 * English and the Chinese text for a message key, so a caller can pick the language after a single
 * query.
 */
package jes.subsystem.daoX;

import java.util.List;

import jes.pub.entity.InternationalMsg;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface InternationalMsgMapperDAO {
    @Select({
        "select",
        "INTERNATIONAL_TYPE, MESSAGE_KEY, SS_ID, MESSAGE_EN_CONTENT, MESSAGE_ZH_CONTENT",
        "from jes_international_msg",
        "where INTERNATIONAL_TYPE = #{internationalType,jdbcType=VARCHAR}",
        "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<InternationalMsg> getInternationalMsgByType(@Param("internationalType") String internationalType, @Param("ssId") String ssId);
}
