/*
 * Switches EXPIRED_FLAG on the jes_bill_target rows for one bill and one user: updateBillTarget
 * sets it to 'Y', and updateBillTargetRet sets it back to 'N'.
 */
package jes.subsystem.daoX;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

public interface BillTargetMapperDao {

	/**
	 * Returns void, so callers cannot tell whether any row matched.
	 */
	@Update({
        "update jes_bill_target",
        "set EXPIRED_FLAG = 'Y'",
        "where BILL_ID = #{billId,jdbcType=VARCHAR} and USER_ID=#{userId,jdbcType=VARCHAR}"
    })
    void updateBillTarget(@Param("billId")String billId,@Param("userId")String userId);
	
	@Update({
        "update jes_bill_target",
        "set EXPIRED_FLAG = 'N'",
        "where BILL_ID = #{billId,jdbcType=VARCHAR} and USER_ID=#{userId,jdbcType=VARCHAR}"
    })
	void updateBillTargetRet(@Param("billId")String billId,@Param("userId")String userId);
	
}
