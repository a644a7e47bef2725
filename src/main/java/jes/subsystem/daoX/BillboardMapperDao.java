/*
 * Serves the billboard notices a user can see. It provides lists and counts joined with jes_user
 * for the publisher name, single-notice reads split into text fields and attachment columns, and
 * paged history queries built by the provider. Visibility comes from the user's jes_bill_target
 * rows that have EXPIRED_FLAG 'N' and an EXPIRED_TIME later than a date string the caller
 * supplies.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Billboard;
import jes.pub.entity.BillboardWithBLOBs;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface BillboardMapperDao {
    /**
     * The OR sits outside the subquery, so notices the user published always appear, whatever
     * their targets' expiry. The left join keeps notices whose publisher has no jes_user row; for
     * those, USER_CNAME is null.
     */
    @Select({
        "select",
        "BILL_ID, BILL_TITLE ,PUBLISH_TIME,u.USER_CNAME",
        "from jes_billboard b left join jes_user u on b.USER_ID=u.USER_ID where b.BILL_ID in (select bt.BILL_ID from jes_bill_target bt where bt.USER_ID = #{userId}"
        +" and bt.EXPIRED_FLAG='N' and bt.EXPIRED_TIME>#{currenDate}) or b.USER_ID=#{userId} order by PUBLISH_TIME desc"
    })
    List<HashMap<String, String>> billboardList(@Param("userId")String userId,@Param("currenDate")String currenDate);
    
    /**
     * Uses the same joins and predicate as billboardList, so the count equals the number of rows
     * that list returns.
     */
    @Select("select count(1) from jes_billboard b left join jes_user u on b.USER_ID=u.USER_ID where b.BILL_ID in (select bt.BILL_ID from jes_bill_target bt where bt.USER_ID = #{userId}"
        +" and bt.EXPIRED_FLAG='N' and bt.EXPIRED_TIME>#{currenDate}) or b.USER_ID=#{userId} ")
    int billboardCount(@Param("userId")String userId,@Param("currenDate")String currenDate);
    
    
    
    @Select({
        "select",
        "BILL_ID, BILL_TITLE, BILL_BODY, USER_ID, PUBLISH_TIME, PUBLISH_TARGET,"
        + "ATT1_NAME, ATT2_NAME, ATT3_NAME, ATT4_NAME, ATT5_NAME, EXPIRED_TIME ",
        "from jes_billboard",
        "where BILL_ID = #{billId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    Billboard getBillboardById(String billId);
    
    @Select({
        "select",
        "BILL_ID, ",
        "ATTACHMENT1,ATTACHMENT2,ATTACHMENT3, ATTACHMENT4, ATTACHMENT5",
        "from jes_billboard",
        "where BILL_ID = #{billId,jdbcType=VARCHAR} "
    })
    BillboardWithBLOBs getBillboardWithBLOBsById(String billId);
    
    
    /**
     * Unlike billboardCount, this uses an inner join and has no OR clause. Notices without a
     * matching publisher are dropped, and the user's own notices are counted only if they also
     * target that user.
     */
    @Select("select count(1) from jes_billboard b inner join jes_user u on b.USER_ID = u.USER_ID where b.bill_id in (select bt.BILL_ID from jes_bill_target bt where bt.EXPIRED_FLAG='N' and bt.USER_ID = #{userId} and bt.EXPIRED_TIME > #{currentDate})")
    int getUnknownBillCount(@Param("userId")String userId,@Param("currentDate")String currentDate);
    
    /**
     * Has no EXPIRED_FLAG or EXPIRED_TIME filter, so expired targets are included. The inner join
     * still drops notices that have no publisher row.
     */
    @Select({
        "select",
        "BILL_ID, BILL_TITLE ,PUBLISH_TIME,u.USER_CNAME",
        "from jes_billboard b join jes_user u on b.USER_ID=u.USER_ID where b.BILL_ID in (select bt.BILL_ID from jes_bill_target bt where bt.USER_ID = #{userId}"
        +") order by PUBLISH_TIME desc"
    })
    List<HashMap<String, String>> billboardListHistory(@Param("userId")String userId);
    
    @SelectProvider(type = JesSqlProvider.class, method = "billboardPage")
    List<HashMap<String, String>> billboardListHistoryQuery(RowBounds rowBounds,Map<String, String> parameters);
    
    @SelectProvider(type = JesSqlProvider.class, method = "messagedPage")
    List<HashMap<String, String>> messagesHistoryQuery(RowBounds rowBounds,HashMap<String, String> parameters);
    
    @SelectProvider(type=JesSqlProvider.class, method="messagedPageCount")
    int messagedPageCount(HashMap<String, String> parameters);
    
    @SelectProvider(type=JesSqlProvider.class, method="billboardPageCount")
    int billboardPageCount(HashMap<String, String> parameters);
}
