/*
 * Maps rows of vine_depend_info to DependInfo through MyBatis annotated SQL. A row is named by
 * five columns together, SS_ID, BUS_ID, DEPEND_TYPE, FLAG_ID and FOR_WHAT, which are passed as a
 * DependInfoKey. Only BUS_TYPE and PARAM lie outside that key, and further queries come from
 * DependInfoMapperDao.
 */
package jes.subsystem.dao;

import jes.pub.entity.DependInfo;
import jes.pub.entity.DependInfoKey;
import jes.subsystem.daoX.DependInfoMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DependInfoMapper extends DependInfoMapperDao {
    /**
     * Removes a row only when all five key fields match. If any field is null, the where clause
     * matches nothing and 0 is returned.
     */
    @Delete({
        "delete from vine_depend_info",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and BUS_ID = #{busId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DependInfoKey key);

    @Insert({
        "insert into vine_depend_info (SS_ID, BUS_ID, ",
        "DEPEND_TYPE, FLAG_ID, ",
        "FOR_WHAT, BUS_TYPE, ",
        "PARAM)",
        "values (#{ssId,jdbcType=VARCHAR}, #{busId,jdbcType=VARCHAR}, ",
        "#{dependType,jdbcType=VARCHAR}, #{flagId,jdbcType=VARCHAR}, ",
        "#{forWhat,jdbcType=VARCHAR}, #{busType,jdbcType=VARCHAR}, ",
        "#{param,jdbcType=VARCHAR})"
    })
    int insert(DependInfo record);

    int insertSelective(DependInfo record);

    /**
     * Gives null when no row carries all five key values at once.
     */
    @Select({
        "select",
        "SS_ID, BUS_ID, DEPEND_TYPE, FLAG_ID, FOR_WHAT, BUS_TYPE, PARAM",
        "from vine_depend_info",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and BUS_ID = #{busId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    DependInfo selectByPrimaryKey(DependInfoKey key);

    int updateByPrimaryKeySelective(DependInfo record);

    /**
     * Every other column is in the key, so this rewrites just BUS_TYPE and PARAM. Changing a key
     * field, say FLAG_ID, needs a delete under the old key and an insert under the new one.
     */
    @Update({
        "update vine_depend_info",
        "set BUS_TYPE = #{busType,jdbcType=VARCHAR},",
          "PARAM = #{param,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and BUS_ID = #{busId,jdbcType=VARCHAR}",
          "and DEPEND_TYPE = #{dependType,jdbcType=VARCHAR}",
          "and FLAG_ID = #{flagId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(DependInfo record);
}
