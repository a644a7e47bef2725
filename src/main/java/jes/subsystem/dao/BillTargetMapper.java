package jes.subsystem.dao;

import jes.pub.entity.BillTarget;
import jes.subsystem.daoX.BillTargetMapperDao;

import org.apache.ibatis.annotations.Insert;

/**
 * The full insert is annotated; insertSelective needs XML.
 */
public interface BillTargetMapper extends BillTargetMapperDao{

    /**
     *  Save a new complete record
     *  insert into jes_bill_target(bill_id, user_id, 
     *      expired_flag, expired_time)
     *  values (?, ?, 
     *      ?, ?)
     */
    @Insert({
        "insert into jes_bill_target (BILL_ID, USER_ID, ",
        "EXPIRED_FLAG, EXPIRED_TIME)",
        "values (#{billId,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
        "#{expiredFlag,jdbcType=CHAR}, #{expiredTime,jdbcType=VARCHAR})"
    })
    int insert(BillTarget record);

    /**
     *  Save a new non-null field record
     *  insert into jes_bill_target
     */
    int insertSelective(BillTarget record);

}
