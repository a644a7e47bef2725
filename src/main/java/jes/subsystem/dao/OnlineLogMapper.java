/*
 * Writes rows to jes_online_log and runs filtered log queries whose SQL JesSqlProvider builds at
 * call time from a map of string criteria. The paged query and the count take the same map, so a
 * caller can fetch one page and the total for the same filter.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.OnlineLog;
import jes.subsystem.daoX.OnlineLogMapperDao;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface OnlineLogMapper extends OnlineLogMapperDao {
    /**
     * Writes all ten columns; HTML_FLAG is bound as CHAR and V1 to V5 are stored as given, nulls
     * included.
     */
    @Insert({
        "insert into jes_online_log (THREAD_ID, LOG_TIME, ",
            "LOG_INFO, USER_ID, ",
            "HTML_FLAG, V1, V2, ",
            "V3, V4, V5)",
        "values (#{threadId,jdbcType=VARCHAR}, #{logTime,jdbcType=VARCHAR}, ",
            "#{logInfo,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
            "#{htmlFlag,jdbcType=CHAR}, #{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, ",
            "#{v3,jdbcType=VARCHAR}, #{v4,jdbcType=VARCHAR}, #{v5,jdbcType=VARCHAR})"
    })
    int insert(OnlineLog record);

    int insertSelective(OnlineLog record);

    ///dna 批量调度跑批日志查询
    @SelectProvider(type = JesSqlProvider.class, method = "getDnaOwlOnlineLogs")
    List<HashMap<String, String>> getDnaOwlOnlineLogs(RowBounds rb, Map<String, String> map);

    /**
     * Takes the criteria map without RowBounds, giving the full match count used to size pages.
     */
    @SelectProvider(type = JesSqlProvider.class, method = "getDnaOwlOnlineLogCount")
    int getDnaOwlOnlineLogCount(Map<String, String> map);
}
