/*
 * Manages jes_fill_memo_flag rows, each keyed by SS_ID, OBJECT_ID, BANK_ID, DATA_DATE and FOR_WHAT
 * and carrying one SUB_KEY. FillMemoListMapper.selectByMemoFlagKey joins on that SUB_KEY, so a
 * flag row leads from those five values to its memo entries.
 */
package jes.subsystem.dao;

import jes.pub.entity.FillMemoFlag;
import jes.pub.entity.FillMemoFlagKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FillMemoFlagMapper {
    /**
     * Removes the flag only, and memo rows in jes_fill_memo_list that share its SUB_KEY are left
     * untouched by this statement.
     */
    @Delete({
        "delete from jes_fill_memo_flag",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(FillMemoFlagKey key);

    @Insert({
        "insert into jes_fill_memo_flag (SS_ID, OBJECT_ID,BANK_ID, ",
          "DATA_DATE, FOR_WHAT, ",
          "SUB_KEY)",
        "values (#{ssId,jdbcType=VARCHAR},#{objectId,jdbcType=VARCHAR}, #{bankId,jdbcType=VARCHAR}, ",
          "#{dataDate,jdbcType=VARCHAR},  #{forWhat,jdbcType=VARCHAR}, ",
          "#{subKey,jdbcType=VARCHAR})"
    })
    int insert(FillMemoFlag record);

    int insertSelective(FillMemoFlag record);

    /**
     * DATA_DATE is compared as text, so the caller's date string must match the stored format
     * exactly.
     */
    @Select({
        "select",
        "SS_ID, OBJECT_ID,BANK_ID, DATA_DATE,FOR_WHAT, SUB_KEY",
        "from jes_fill_memo_flag",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    FillMemoFlag selectByPrimaryKey(FillMemoFlagKey key);

    int updateByPrimaryKeySelective(FillMemoFlag record);

    /**
     * Changing SUB_KEY points the flag at a different group of memo rows.
     */
    @Update({
        "update jes_fill_memo_flag",
        "set SUB_KEY = #{subKey,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FillMemoFlag record);
}
