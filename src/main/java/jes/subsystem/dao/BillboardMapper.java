package jes.subsystem.dao;

import jes.pub.entity.Billboard;
import jes.pub.entity.BillboardWithBLOBs;
import jes.subsystem.daoX.BillboardMapperDao;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * BLOB attachments are carried by BillboardWithBLOBs; Billboard-typed methods never touch them.
 */
public interface BillboardMapper extends BillboardMapperDao{
    /**
     *  Deletes a record
     *  delete from jes_billboard
     *  where bill_id = ?
     */
    @Delete({
        "delete from jes_billboard",
        "where BILL_ID = #{billId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String record);

    /**
     *  Save a new complete record
     *  insert into jes_billboard(bill_id, bill_title, 
     *      bill_body, user_id, 
     *      publish_time, publish_target, 
     *      expired_time, att1_name, 
     *      att2_name, att3_name, 
     *      att4_name, att5_name, 
     *      attachment1, attachment2, 
     *      attachment3, attachment4, 
     *      attachment5)
     *  values (?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?)
     */
    @Insert({
        "insert into jes_billboard (BILL_ID, BILL_TITLE, ",
        "BILL_BODY, USER_ID, ",
        "PUBLISH_TIME, PUBLISH_TARGET, ",
        "EXPIRED_TIME, ATT1_NAME, ",
        "ATT2_NAME, ATT3_NAME, ",
        "ATT4_NAME, ATT5_NAME, ",
        "ATTACHMENT1, ATTACHMENT2, ",
        "ATTACHMENT3, ATTACHMENT4, ",
        "ATTACHMENT5)",
        "values (#{billId,jdbcType=VARCHAR}, #{billTitle,jdbcType=VARCHAR}, ",
        "#{billBody,jdbcType=VARCHAR}, #{userId,jdbcType=VARCHAR}, ",
        "#{publishTime,jdbcType=VARCHAR}, #{publishTarget,jdbcType=VARCHAR}, ",
        "#{expiredTime,jdbcType=VARCHAR}, #{att1Name,jdbcType=VARCHAR}, ",
        "#{att2Name,jdbcType=VARCHAR}, #{att3Name,jdbcType=VARCHAR}, ",
        "#{att4Name,jdbcType=VARCHAR}, #{att5Name,jdbcType=VARCHAR}, ",
        "#{attachment1,jdbcType=BLOB}, #{attachment2,jdbcType=BLOB}, ",
        "#{attachment3,jdbcType=BLOB}, #{attachment4,jdbcType=BLOB}, ",
        "#{attachment5,jdbcType=BLOB})"
    })
    int insert(BillboardWithBLOBs record);

    /**
     *  Save a new non-null field record
     *  insert into jes_billboard
     */
    int insertSelective(BillboardWithBLOBs record);

    /**
     *  Selects the record object field by primary key 
     *  select 
     *  BILL_ID, BILL_TITLE, BILL_BODY, USER_ID, PUBLISH_TIME, PUBLISH_TARGET, EXPIRED_TIME, 
     *      ATT1_NAME, ATT2_NAME, ATT3_NAME, ATT4_NAME, ATT5_NAME, ATTACHMENT1, ATTACHMENT2, 
     *      ATTACHMENT3, ATTACHMENT4, ATTACHMENT5
     *  from jes_billboard
     *  where bill_id = ?
     */
    @Select({
        "select",
        "BILL_ID, BILL_TITLE, BILL_BODY, USER_ID, PUBLISH_TIME, PUBLISH_TARGET, EXPIRED_TIME, ",
        "ATT1_NAME, ATT2_NAME, ATT3_NAME, ATT4_NAME, ATT5_NAME, ATTACHMENT1, ATTACHMENT2, ",
        "ATTACHMENT3, ATTACHMENT4, ATTACHMENT5",
        "from jes_billboard",
        "where BILL_ID = #{billId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    BillboardWithBLOBs selectByPrimaryKey(String record);

    /**
     *  Update non-primary key but non-null fields
     *  update jes_billboard
     *  set bill_title = ?,
     *      bill_body = ?,
     *      user_id = ?,
     *      publish_time = ?,
     *      publish_target = ?,
     *      expired_time = ?,
     *      att1_name = ?,
     *      att2_name = ?,
     *      att3_name = ?,
     *      att4_name = ?,
     *      att5_name = ?,
     *      attachment1 = ?,
     *      attachment2 = ?,
     *      attachment3 = ?,
     *      attachment4 = ?,
     *      attachment5 = ?
     *  where bill_id = ?
     */
    int updateByPrimaryKeySelective(BillboardWithBLOBs record);

    /**
     *  Update non-primary key fields
     *  update jes_billboard
     *  set bill_title = ?, 
     *      bill_body = ?, 
     *      user_id = ?, 
     *      publish_time = ?, 
     *      publish_target = ?, 
     *      expired_time = ?, 
     *      att1_name = ?, 
     *      att2_name = ?, 
     *      att3_name = ?, 
     *      att4_name = ?, 
     *      att5_name = ?, 
     *      attachment1 = ?, 
     *      attachment2 = ?, 
     *      attachment3 = ?, 
     *      attachment4 = ?, 
     *      attachment5 = ?
     *  where bill_id = ?
     */
    @Update({
        "update jes_billboard",
        "set BILL_TITLE = #{billTitle,jdbcType=VARCHAR},",
          "BILL_BODY = #{billBody,jdbcType=VARCHAR},",
          "USER_ID = #{userId,jdbcType=VARCHAR},",
          "PUBLISH_TIME = #{publishTime,jdbcType=VARCHAR},",
          "PUBLISH_TARGET = #{publishTarget,jdbcType=VARCHAR},",
          "EXPIRED_TIME = #{expiredTime,jdbcType=VARCHAR},",
          "ATT1_NAME = #{att1Name,jdbcType=VARCHAR},",
          "ATT2_NAME = #{att2Name,jdbcType=VARCHAR},",
          "ATT3_NAME = #{att3Name,jdbcType=VARCHAR},",
          "ATT4_NAME = #{att4Name,jdbcType=VARCHAR},",
          "ATT5_NAME = #{att5Name,jdbcType=VARCHAR},",
          "ATTACHMENT1 = #{attachment1,jdbcType=BLOB},",
          "ATTACHMENT2 = #{attachment2,jdbcType=BLOB},",
          "ATTACHMENT3 = #{attachment3,jdbcType=BLOB},",
          "ATTACHMENT4 = #{attachment4,jdbcType=BLOB},",
          "ATTACHMENT5 = #{attachment5,jdbcType=BLOB}",
        "where BILL_ID = #{billId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(BillboardWithBLOBs record);

    /**
     *  Update non-primary key fields
     *  update jes_billboard
     *  set bill_title = ?, 
     *      bill_body = ?, 
     *      user_id = ?, 
     *      publish_time = ?, 
     *      publish_target = ?, 
     *      expired_time = ?, 
     *      att1_name = ?, 
     *      att2_name = ?, 
     *      att3_name = ?, 
     *      att4_name = ?, 
     *      att5_name = ?
     *  where bill_id = ?
     */
    @Update({
        "update jes_billboard",
        "set BILL_TITLE = #{billTitle,jdbcType=VARCHAR},",
          "BILL_BODY = #{billBody,jdbcType=VARCHAR},",
          "USER_ID = #{userId,jdbcType=VARCHAR},",
          "PUBLISH_TIME = #{publishTime,jdbcType=VARCHAR},",
          "PUBLISH_TARGET = #{publishTarget,jdbcType=VARCHAR},",
          "EXPIRED_TIME = #{expiredTime,jdbcType=VARCHAR},",
          "ATT1_NAME = #{att1Name,jdbcType=VARCHAR},",
          "ATT2_NAME = #{att2Name,jdbcType=VARCHAR},",
          "ATT3_NAME = #{att3Name,jdbcType=VARCHAR},",
          "ATT4_NAME = #{att4Name,jdbcType=VARCHAR},",
          "ATT5_NAME = #{att5Name,jdbcType=VARCHAR}",
        "where BILL_ID = #{billId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(Billboard record);

}
