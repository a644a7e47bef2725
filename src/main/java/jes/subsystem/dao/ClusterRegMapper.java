/*
 * Reads and writes rows of jes_cluster_reg through MyBatis annotated SQL, one row per HOST and
 * STORE_PATH pair, mapping them to ClusterNode and taking the pair as a ClusterNodeKey. Every
 * statement here addresses a single row by that pair. Further queries come from the inherited
 * ClusterRegMapperDao. Every column, timestamps included, is bound as VARCHAR, so values travel as
 * strings.
 */
package jes.subsystem.dao;

import jes.pub.entity.ClusterNode;
import jes.pub.entity.ClusterNodeKey;
import jes.subsystem.daoX.ClusterRegMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ClusterRegMapper extends ClusterRegMapperDao {
    /**
     * Returns the number of rows removed: 1 for a stored pair and 0 when none matches. A null host
     * or storePath matches nothing, because SQL equality with NULL is never true.
     */
    @Delete({
        "delete from jes_cluster_reg",
        "where HOST = #{host,jdbcType=VARCHAR}",
          "and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(ClusterNodeKey key);

    @Insert({
        "insert into jes_cluster_reg (HOST, STORE_PATH, ",
        "SERVER_NAME, PORT, ",
        "WEB_APP_NAME, RUN_MODE, ",
        "STATUS, HAERT_TIME, ",
        "INFO, CHANGE_TIME, ",
        "CHANGE_USER, SYNCHRONIZATION_TIME, ",
        "INNER_IP, OUTTER_IP)",
        "values (#{host,jdbcType=VARCHAR}, #{storePath,jdbcType=VARCHAR}, ",
        "#{serverName,jdbcType=VARCHAR}, #{port,jdbcType=VARCHAR}, ",
        "#{webAppName,jdbcType=VARCHAR}, #{runMode,jdbcType=VARCHAR}, ",
        "#{status,jdbcType=VARCHAR}, #{haertTime,jdbcType=VARCHAR}, ",
        "#{info,jdbcType=VARCHAR}, #{changeTime,jdbcType=VARCHAR}, ",
        "#{changeUser,jdbcType=VARCHAR}, #{synchronizationTime,jdbcType=VARCHAR}, ",
        "#{innerIp,jdbcType=VARCHAR}, #{outterIp,jdbcType=VARCHAR})"
    })
    int insert(ClusterNode record);

    /**
     * This method has no SQL annotation, so MyBatis runs the statement whose id is this method
     * name in the mapper's namespace.
     */
    int insertSelective(ClusterNode record);

    /**
     * Gives null when no row has the pair; otherwise the selected columns are mapped through the
     * result map named BaseResultMap.
     */
    @Select({
        "select",
        "HOST, STORE_PATH, SERVER_NAME, PORT, WEB_APP_NAME, RUN_MODE, STATUS, HAERT_TIME, ",
        "INFO, CHANGE_TIME, CHANGE_USER, SYNCHRONIZATION_TIME, INNER_IP, OUTTER_IP",
        "from jes_cluster_reg",
        "where HOST = #{host,jdbcType=VARCHAR}",
          "and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    ClusterNode selectByPrimaryKey(ClusterNodeKey key);

    int updateByPrimaryKeySelective(ClusterNode record);

    /**
     * Writes all twelve non-key columns from the record, so a field left null, such as info, turns
     * INFO into NULL. Returns 0 if the pair has no row.
     */
    @Update({
        "update jes_cluster_reg",
        "set SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "PORT = #{port,jdbcType=VARCHAR},",
          "WEB_APP_NAME = #{webAppName,jdbcType=VARCHAR},",
          "RUN_MODE = #{runMode,jdbcType=VARCHAR},",
          "STATUS = #{status,jdbcType=VARCHAR},",
          "HAERT_TIME = #{haertTime,jdbcType=VARCHAR},",
          "INFO = #{info,jdbcType=VARCHAR},",
          "CHANGE_TIME = #{changeTime,jdbcType=VARCHAR},",
          "CHANGE_USER = #{changeUser,jdbcType=VARCHAR},",
          "SYNCHRONIZATION_TIME = #{synchronizationTime,jdbcType=VARCHAR},",
          "INNER_IP = #{innerIp,jdbcType=VARCHAR},",
          "OUTTER_IP = #{outterIp,jdbcType=VARCHAR}",
        "where HOST = #{host,jdbcType=VARCHAR}",
          "and STORE_PATH = #{storePath,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(ClusterNode record);
}
