/*
 * Maps jes_dictionary rows to Dictionary objects through MyBatis annotated SQL, keyed by DICT_TYPE
 * plus DICT_KEY, with DictionaryKey carrying the pair for delete and select. All columns, V1 to V3
 * and SS_ID included, are bound as VARCHAR. Other queries are inherited from DictionaryMapperDao.
 */
package jes.subsystem.dao;

import jes.pub.entity.Dictionary;
import jes.pub.entity.DictionaryKey;
import jes.subsystem.daoX.DictionaryMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DictionaryMapper extends DictionaryMapperDao {
    /**
     * Returns 1 when the pair exists and 0 otherwise, so callers can tell an absent entry from a
     * removed one.
     */
    @Delete({
        "delete from jes_dictionary",
        "where DICT_TYPE = #{dictType,jdbcType=VARCHAR}",
          "and DICT_KEY = #{dictKey,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(DictionaryKey key);

    @Insert({
        "insert into jes_dictionary (DICT_TYPE, DICT_KEY, ",
        "DICT_VALUE, KEY_DESC, ",
        "VALUE_EX, SYSTEM_KEY, ",
        "V1, V2, V3, ",
        "SS_ID)",
        "values (#{dictType,jdbcType=VARCHAR}, #{dictKey,jdbcType=VARCHAR}, ",
        "#{dictValue,jdbcType=VARCHAR}, #{keyDesc,jdbcType=VARCHAR}, ",
        "#{valueEx,jdbcType=VARCHAR}, #{systemKey,jdbcType=VARCHAR}, ",
        "#{v1,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{v3,jdbcType=VARCHAR}, ",
        "#{ssId,jdbcType=VARCHAR})"
    })
    int insert(Dictionary record);

    /**
     * With no annotation here, MyBatis looks up a statement named after this method in the mapper
     * namespace.
     */
    int insertSelective(Dictionary record);

    @Select({
        "select",
        "DICT_TYPE, DICT_KEY, DICT_VALUE, KEY_DESC, VALUE_EX, SYSTEM_KEY, V1, V2, V3, ",
        "SS_ID",
        "from jes_dictionary",
        "where DICT_TYPE = #{dictType,jdbcType=VARCHAR}",
          "and DICT_KEY = #{dictKey,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    Dictionary selectByPrimaryKey(DictionaryKey key);

    int updateByPrimaryKeySelective(Dictionary record);

    /**
     * Overwrites all eight non-key columns, SS_ID among them. A record holding only dictValue
     * therefore clears KEY_DESC, VALUE_EX, SYSTEM_KEY, V1, V2, V3 and SS_ID to NULL.
     */
    @Update({
        "update jes_dictionary",
        "set DICT_VALUE = #{dictValue,jdbcType=VARCHAR},",
          "KEY_DESC = #{keyDesc,jdbcType=VARCHAR},",
          "VALUE_EX = #{valueEx,jdbcType=VARCHAR},",
          "SYSTEM_KEY = #{systemKey,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR}",
        "where DICT_TYPE = #{dictType,jdbcType=VARCHAR}",
          "and DICT_KEY = #{dictKey,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(Dictionary record);
}
