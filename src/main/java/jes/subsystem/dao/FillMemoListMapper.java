/*
 * Stores memo entries in jes_fill_memo_list, each keyed by SUB_KEY, THE_TIME_STAMP and USER_ID,
 * with text in THE_MEMO and an optional attachment in THE_FILE named by FILE_NAME. Entries are
 * grouped by SUB_KEY, which a jes_fill_memo_flag row refers to. A single-entry read loads the
 * attachment, while the join and count queries leave it out.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.FillMemoFlagKey;
import jes.pub.entity.FillMemoList;
import jes.pub.entity.FillMemoListKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FillMemoListMapper {
    @Delete({
        "delete from jes_fill_memo_list",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(FillMemoListKey key);

    /**
     * THE_FILE is bound as BLOB, and a null theFile stores an entry without an attachment.
     */
    @Insert({
        "insert into jes_fill_memo_list (SUB_KEY, THE_TIME_STAMP, ",
          "USER_ID, THE_MEMO, ",
          "THE_FILE,FILE_NAME)",
        "values (#{subKey,jdbcType=VARCHAR}, #{theTimeStamp,jdbcType=VARCHAR}, ",
          "#{userId,jdbcType=VARCHAR}, #{theMemo,jdbcType=VARCHAR},#{theFile,jdbcType=BLOB}, ",
          "#{fileName,jdbcType=VARCHAR})"
    })
    int insert(FillMemoList record);

    int insertSelective(FillMemoList record);

    @Select({
        "select",
        "SUB_KEY, THE_TIME_STAMP, USER_ID, THE_MEMO, THE_FILE,FILE_NAME",
        "from jes_fill_memo_list",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    FillMemoList selectByPrimaryKey(FillMemoListKey key);

    int updateByPrimaryKeySelective(FillMemoList record);

    /**
     * THE_TIME_STAMP and USER_ID are set from the same values the WHERE clause matched, so they
     * stay as they are. Only THE_MEMO, THE_FILE and FILE_NAME take new values.
     */
    @Update({
        "update jes_fill_memo_list",
        "set THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR},",
          "USER_ID = #{userId,jdbcType=VARCHAR},",
          "THE_MEMO = #{theMemo,jdbcType=VARCHAR},",
          "THE_FILE = #{theFile,jdbcType=BLOB},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR}",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(FillMemoList record);

    /**
     * Keeps the stored THE_FILE but still overwrites FILE_NAME, so the existing file name must be
     * passed in to keep it.
     */
    @Update({
        "update jes_fill_memo_list",
        "set THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR},",
          "USER_ID = #{userId,jdbcType=VARCHAR},",
          "THE_MEMO = #{theMemo,jdbcType=VARCHAR},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR}",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FillMemoList record);
    
    /**
     * Leaves out THE_FILE so that listing entries does not fetch attachments. Each matched flag
     * contributes every list row with its SUB_KEY, and no match gives an empty list.
     */
    @Select({
        "select",
        "l.SUB_KEY, l.THE_TIME_STAMP, l.USER_ID, l.THE_MEMO,l.FILE_NAME",
        "from jes_fill_memo_flag f",
        "inner join jes_fill_memo_list l on l.sub_key=f.sub_key",
        "where f.SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and f.OBJECT_ID = #{objectId,jdbcType=VARCHAR}",
          "and f.BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and f.DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and f.FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<FillMemoList> selectByMemoFlagKey(FillMemoFlagKey key);
    
    /**
     * With a single simple parameter, MyBatis binds it whatever the placeholder name, so #{0}
     * receives subKey; a result of 0 means the group has no entries.
     */
    @Select("select count(1) from jes_fill_memo_list where sub_key=#{0}")
    int selectCountBySubKey(String subKey);


}
