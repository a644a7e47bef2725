/*
 * Holds the MyBatis SQL for single rows of jes_eyes_log, where each row records an operation by a
 * user on an object within an SS_ID. Delete and select take an EyesLogKey; insert and update take
 * the full EyesLog. Every parameter carries an explicit jdbcType, so a null field can be bound as
 * SQL NULL.
 */
package jes.subsystem.dao;

import jes.pub.entity.EyesLog;
import jes.pub.entity.EyesLogKey;
import jes.subsystem.daoX.EyesLogMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface EyesLogMapper extends EyesLogMapperDao {
    /**
     * Matches on four columns but not OPER_DATE_TIME, so one call removes every log row for that
     * system, type, user and object at any time; it returns the number of rows removed.
     */
    @Delete({
        "delete from jes_eyes_log",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OPER_TYPE = #{operType,jdbcType=VARCHAR}",
          "and OPER_USER = #{operUser,jdbcType=VARCHAR}",
          "and OPER_OBJECT_KEY = #{operObjectKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(EyesLogKey key);

    @Insert({
        "insert into jes_eyes_log (SS_ID, OPER_TYPE, ",
          "OPER_USER, OPER_DATE_TIME, ",
          "OPER_OBJECT_KEY, OPER_OBJECT, ",
          "OPER_CONTENT, OPER_STAT)",
        "values (#{ssId,jdbcType=VARCHAR}, #{operType,jdbcType=VARCHAR}, ",
          "#{operUser,jdbcType=VARCHAR}, #{operDateTime,jdbcType=VARCHAR}, ",
          "#{operObjectKey,jdbcType=VARCHAR}, #{operObject,jdbcType=VARCHAR}, ",
          "#{operContent,jdbcType=VARCHAR}, #{operStat,jdbcType=CHAR})"
    })
    int insert(EyesLog record);

    int insertSelective(EyesLog record);

    /**
     * Narrows by all five key columns, with OPER_DATE_TIME compared as text; the result is null
     * when nothing matches, and MyBatis raises an error if more than one row does.
     */
    @Select({
        "select",
        "SS_ID, OPER_TYPE, OPER_USER, OPER_DATE_TIME, OPER_OBJECT_KEY, OPER_OBJECT, OPER_CONTENT, ",
        "OPER_STAT",
        "from jes_eyes_log",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OPER_TYPE = #{operType,jdbcType=VARCHAR}",
          "and OPER_USER = #{operUser,jdbcType=VARCHAR}",
          "and OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR}",
          "and OPER_OBJECT_KEY = #{operObjectKey,jdbcType=VARCHAR}"
    })
    @ResultMap("jes.subsystem.dao.EyesLogMapper.BaseResultMap")
    EyesLog selectByPrimaryKey(EyesLogKey key);

    int updateByPrimaryKeySelective(EyesLog record);

    /**
     * Overwrites only the three payload columns, nulls included, and the five key columns are
     * never changed.
     */
    @Update({
        "update jes_eyes_log",
        "set OPER_OBJECT = #{operObject,jdbcType=VARCHAR},",
          "OPER_CONTENT = #{operContent,jdbcType=VARCHAR},",
          "OPER_STAT = #{operStat,jdbcType=CHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OPER_TYPE = #{operType,jdbcType=VARCHAR}",
          "and OPER_USER = #{operUser,jdbcType=VARCHAR}",
          "and OPER_DATE_TIME = #{operDateTime,jdbcType=VARCHAR}",
          "and OPER_OBJECT_KEY = #{operObjectKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(EyesLog record);
}
