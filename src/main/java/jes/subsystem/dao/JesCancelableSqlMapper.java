/*
 * Persists rows of jes_cancelable_sql keyed by TID, where EXE_SQL holds long text bound as
 * LONGVARCHAR and every other column binds as VARCHAR. The long column is handled apart from the
 * rest: selectByPrimaryKey reads it through the ResultMapWithBLOBs result map,
 * updateByPrimaryKeyWithBLOBs rewrites it, and updateByPrimaryKey leaves the stored value as it
 * is. The annotated insert writes it together with everything else.
 */
package jes.subsystem.dao;

import jes.pub.entity.JesCancelableSql;
import jes.subsystem.daoX.JesCancelableSqlMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface JesCancelableSqlMapper extends JesCancelableSqlMapperDAO {
	
    /**
     * Returns the number of rows deleted, which is 0 when no row has this TID.
     */
    @Delete({
        "delete from jes_cancelable_sql",
        "where TID = #{tid,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String tid);

    /**
     * Columns and values pair up by position, including the V1, V3, V2 order, so swapping only one
     * side would store v2 in V3 and v3 in V2.
     */
    @Insert({
        "insert into jes_cancelable_sql (TID, SS_KEY, ",
        "SQL_DESC, SS_ID, CREATE_TIME, ",
        "CREATE_USER, START_TIME, ",
        "END_TIME, HANDLER_HEART, ",
        "EXEC_STATE, ERROR_MSG, ",
        "SERVER_NAME, V1, ",
        "V3, V2, EXE_SQL)",
        "values (#{tid,jdbcType=VARCHAR}, #{ssKey,jdbcType=VARCHAR}, ",
        "#{sqlDesc,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, #{createTime,jdbcType=VARCHAR}, ",
        "#{createUser,jdbcType=VARCHAR}, #{startTime,jdbcType=VARCHAR}, ",
        "#{endTime,jdbcType=VARCHAR}, #{handlerHeart,jdbcType=VARCHAR}, ",
        "#{execState,jdbcType=VARCHAR}, #{errorMsg,jdbcType=VARCHAR}, ",
        "#{serverName,jdbcType=VARCHAR}, #{v1,jdbcType=VARCHAR}, ",
        "#{v3,jdbcType=VARCHAR}, #{v2,jdbcType=VARCHAR}, #{exeSql,jdbcType=LONGVARCHAR})"
    })
    int insert(JesCancelableSql record);

    /**
     * This method is unannotated, so MyBatis runs the statement mapped under this interface and
     * method name.
     */
    int insertSelective(JesCancelableSql record);

    /**
     * Reads EXE_SQL along with the other columns and returns null when no row matches the TID.
     */
    @Select({
        "select",
        "TID, SS_KEY, SQL_DESC, SS_ID, CREATE_TIME, CREATE_USER, START_TIME, END_TIME, ",
        "HANDLER_HEART, EXEC_STATE, ERROR_MSG, SERVER_NAME, V1, V3, V2, EXE_SQL",
        "from jes_cancelable_sql",
        "where TID = #{tid,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    JesCancelableSql selectByPrimaryKey(String tid);

    int updateByPrimaryKeySelective(JesCancelableSql record);

    /**
     * Sets every non-key column including EXE_SQL, so a field left null in record clears its
     * column.
     */
    @Update({
        "update jes_cancelable_sql",
        "set SS_KEY = #{ssKey,jdbcType=VARCHAR},",
          "SQL_DESC = #{sqlDesc,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "END_TIME = #{endTime,jdbcType=VARCHAR},",
          "HANDLER_HEART = #{handlerHeart,jdbcType=VARCHAR},",
          "EXEC_STATE = #{execState,jdbcType=VARCHAR},",
          "ERROR_MSG = #{errorMsg,jdbcType=VARCHAR},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR},",
          "EXE_SQL = #{exeSql,jdbcType=LONGVARCHAR}",
        "where TID = #{tid,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(JesCancelableSql record);

    /**
     * Same as updateByPrimaryKeyWithBLOBs except that EXE_SQL is not in the set list, so a record
     * without the SQL text can update the other columns without erasing the stored text.
     */
    @Update({
        "update jes_cancelable_sql",
        "set SS_KEY = #{ssKey,jdbcType=VARCHAR},",
          "SQL_DESC = #{sqlDesc,jdbcType=VARCHAR},",
          "SS_ID = #{ssId,jdbcType=VARCHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "END_TIME = #{endTime,jdbcType=VARCHAR},",
          "HANDLER_HEART = #{handlerHeart,jdbcType=VARCHAR},",
          "EXEC_STATE = #{execState,jdbcType=VARCHAR},",
          "ERROR_MSG = #{errorMsg,jdbcType=VARCHAR},",
          "SERVER_NAME = #{serverName,jdbcType=VARCHAR},",
          "V1 = #{v1,jdbcType=VARCHAR},",
          "V3 = #{v3,jdbcType=VARCHAR},",
          "V2 = #{v2,jdbcType=VARCHAR}",
        "where TID = #{tid,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(JesCancelableSql record);
}
