package jes.subsystem.dao;

import jes.pub.entity.AuditLog;
import jes.subsystem.daoX.AuditLogMapperDAO;

import org.apache.ibatis.annotations.Insert;

/**
 * Only the full insert is annotated here; insertSelective has no annotation in this interface and
 * needs an XML statement with the same id.
 */
public interface AuditLogMapper extends AuditLogMapperDAO{

    /**
     *  Save a new complete record
     *  insert into jes_audit_log(ss_id, 
     *      oper_type, oper_object, 
     *      oper_object_key, oper_content, 
     *      oper_user, oper_date_time, 
     *      autit_user, autit_date_time)
     *  values (?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?, 
     *      ?, ?)
     */
    @Insert({
        "insert into jes_audit_log (SS_ID, OPER_TYPE, ",
        "OPER_OBJECT, OPER_OBJECT_KEY, ",
        "OPER_CONTENT, OPER_USER, ",
        "OPER_DATE_TIME, AUTIT_USER, ",
        "AUTIT_DATE_TIME)",
        "values (#{ssId,jdbcType=VARCHAR}, #{operType,jdbcType=VARCHAR}, ",
        "#{operObject,jdbcType=VARCHAR}, #{operObjectKey,jdbcType=VARCHAR}, ",
        "#{operContent,jdbcType=VARCHAR}, #{operUser,jdbcType=VARCHAR}, ",
        "#{operDateTime,jdbcType=VARCHAR}, #{autitUser,jdbcType=VARCHAR}, ",
        "#{autitDateTime,jdbcType=VARCHAR})"
    })
    int insert(AuditLog record);

    /**
     *  Save a new non-null field record
     *  insert into jes_audit_log
     */
    int insertSelective(AuditLog record);

}
