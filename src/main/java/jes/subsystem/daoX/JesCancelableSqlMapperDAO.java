/*
 * Drives the state of jes_cancelable_sql records by tid or subsystem key: cancellation requests
 * move live rows to CANCELLING, errors move them to ERROR, and readers list rows by state or by
 * provider-built criteria.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.JesCancelableSql;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface JesCancelableSqlMapperDAO {


    /**
     * Only rows not yet END, CANCELLING or CANCELLED change; a return of 0 means the tid is
     * unknown or the row is already finished or cancelling.
     */
    @Update({
        "update jes_cancelable_sql",
        "set EXEC_STATE = 'CANCELLING'",
        "where TID = #{tid,jdbcType=VARCHAR} and EXEC_STATE !='END' and EXEC_STATE != 'CANCELLING' and EXEC_STATE != 'CANCELLED'"
    })
    int cancelByPrimaryKey(@Param("tid") String tid);
    
    /**
     * Same guard as cancelByPrimaryKey, but applied to every live row sharing the subsystem key,
     * returning how many were flagged.
     */
    @Update({
        "update jes_cancelable_sql",
        "set EXEC_STATE = 'CANCELLING'",
        "where SS_KEY = #{ssKey,jdbcType=VARCHAR} and EXEC_STATE !='END' and EXEC_STATE != 'CANCELLING' and EXEC_STATE != 'CANCELLED'"
    })
    int cancelBySsKey(@Param("ssKey") String ssKey);

    @Select({
        "select",
        "TID, SS_KEY, SQL_DESC, SS_ID, CREATE_TIME, CREATE_USER, START_TIME, END_TIME, ",
        "HANDLER_HEART, EXEC_STATE, ERROR_MSG, SERVER_NAME, V1, V3, V2, EXE_SQL",
        "from jes_cancelable_sql",
        "where   EXEC_STATE = #{execState,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<JesCancelableSql> selectByExecState(String execState);

    /**
     * Unlike the cancel guard, this lets a CANCELLING row still be marked ERROR; END and CANCELLED
     * rows are left as they are.
     */
    @Update({
        "update jes_cancelable_sql",
        "set EXEC_STATE = 'ERROR',ERROR_MSG=#{errorMsg,jdbcType=VARCHAR}",
        "where TID = #{tid,jdbcType=VARCHAR} and EXEC_STATE !='END' and EXEC_STATE != 'CANCELLED'"
    })
    int updateErrorByPrimaryKey(JesCancelableSql cancelableSql);
    
    @SelectProvider(type=JesSqlProvider.class,method="getAvailableCancelableSql")
    @ResultMap("BaseResultMap")
	List<JesCancelableSql> getAvailable(Map params); 
}
