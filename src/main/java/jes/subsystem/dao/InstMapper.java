/*
 * Reads and writes rows of the jes_inst table through MyBatis, which builds each statement by
 * joining the annotation strings with spaces and binding each #{...} placeholder from the argument
 * or from the fields of an Inst record. Key lookups, deletes and full updates all match on
 * INST_ID, while selectAll returns the whole table. The jdbcType on each placeholder tells MyBatis
 * which JDBC type to bind when a field is null, so nullable fields insert and update without a
 * type error.
 */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.Inst;
import jes.subsystem.daoX.InstMapperDAO;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface InstMapper extends InstMapperDAO {
	
	/**
	 * Returns every row ordered by inst_id, or an empty list when the table has no rows; select *
	 * depends on BaseResultMap to map the columns onto Inst.
	 */
	@Select({"select * from jes_inst order by inst_id"})
    @ResultMap("BaseResultMap")
    List<Inst> selectAll();
	
	/**
	 * Returns the number of rows removed, so 0 means no row had this INST_ID.
	 */
	@Delete({
        "delete from jes_inst",
        "where INST_ID = #{instId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(String instId);

    /**
     * The column list and the values list pair up by position, so a column added to one must go at
     * the same place in the other; instLayer and orderNum bind as DECIMAL and all others as
     * VARCHAR. Returns the number of rows inserted.
     */
    @Insert({
        "insert into jes_inst (INST_ID, INST_NAME, ",
        "INST_SMP_NAME, PARENT_INST_ID, ",
        "INST_LAYER, LEGAL_PERSON_FLAG, ",
        "LEGAL_PERSON_TYPE, HEADQUARTERS_FLAG, ",
        "MANAGER_FLAG, ADDRESS, ",
        "ZIP, TEL, FAX, ",
        "ORDER_NUM, DESCRIPTION, ",
        "START_DATE, END_DATE, ",
        "CREATE_TIME, ENABLED, ",
        "INST_REGION, PBOC_INST_CODE, ",
        "STD_INST_CODE, LEGAL_PERSON_CODE, ",
        "INST_LICENCE_CODE, PBOC_INST_CODE14)",
        "values (#{instId,jdbcType=VARCHAR}, #{instName,jdbcType=VARCHAR}, ",
        "#{instSmpName,jdbcType=VARCHAR}, #{parentInstId,jdbcType=VARCHAR}, ",
        "#{instLayer,jdbcType=DECIMAL}, #{legalPersonFlag,jdbcType=VARCHAR}, ",
        "#{legalPersonType,jdbcType=VARCHAR}, #{headquartersFlag,jdbcType=VARCHAR}, ",
        "#{managerFlag,jdbcType=VARCHAR}, #{address,jdbcType=VARCHAR}, ",
        "#{zip,jdbcType=VARCHAR}, #{tel,jdbcType=VARCHAR}, #{fax,jdbcType=VARCHAR}, ",
        "#{orderNum,jdbcType=DECIMAL}, #{description,jdbcType=VARCHAR}, ",
        "#{startDate,jdbcType=VARCHAR}, #{endDate,jdbcType=VARCHAR}, ",
        "#{createTime,jdbcType=VARCHAR}, #{enabled,jdbcType=VARCHAR}, ",
        "#{instRegion,jdbcType=VARCHAR}, #{pbocInstCode,jdbcType=VARCHAR}, ",
        "#{stdInstCode,jdbcType=VARCHAR}, #{legalPersonCode,jdbcType=VARCHAR}, ",
        "#{instLicenceCode,jdbcType=VARCHAR}, #{pbocInstCode14,jdbcType=VARCHAR})"
    })
    int insert(Inst record);

    /**
     * This method has no SQL annotation, so MyBatis resolves it to the mapped statement whose id
     * is this interface's name plus the method name.
     */
    int insertSelective(Inst record);

    /**
     * Returns null when no row has the given INST_ID.
     */
    @Select({
        "select",
        "INST_ID, INST_NAME, INST_SMP_NAME, PARENT_INST_ID, INST_LAYER, LEGAL_PERSON_FLAG, ",
        "LEGAL_PERSON_TYPE, HEADQUARTERS_FLAG, MANAGER_FLAG, ADDRESS, ZIP, TEL, FAX, ",
        "ORDER_NUM, DESCRIPTION, START_DATE, END_DATE, CREATE_TIME, ENABLED, INST_REGION, ",
        "PBOC_INST_CODE, STD_INST_CODE, LEGAL_PERSON_CODE, INST_LICENCE_CODE, PBOC_INST_CODE14",
        "from jes_inst",
        "where INST_ID = #{instId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    Inst selectByPrimaryKey(String instId);

    /**
     * Like insertSelective, this has no annotation and runs the statement mapped under its
     * interface-and-method id.
     */
    int updateByPrimaryKeySelective(Inst record);

    /**
     * Writes every non-key column from record, so a field left null in record sets that column to
     * NULL; returns the number of rows matched by INST_ID, which is 0 when none match.
     */
    @Update({
        "update jes_inst",
        "set INST_NAME = #{instName,jdbcType=VARCHAR},",
          "INST_SMP_NAME = #{instSmpName,jdbcType=VARCHAR},",
          "PARENT_INST_ID = #{parentInstId,jdbcType=VARCHAR},",
          "INST_LAYER = #{instLayer,jdbcType=DECIMAL},",
          "LEGAL_PERSON_FLAG = #{legalPersonFlag,jdbcType=VARCHAR},",
          "LEGAL_PERSON_TYPE = #{legalPersonType,jdbcType=VARCHAR},",
          "HEADQUARTERS_FLAG = #{headquartersFlag,jdbcType=VARCHAR},",
          "MANAGER_FLAG = #{managerFlag,jdbcType=VARCHAR},",
          "ADDRESS = #{address,jdbcType=VARCHAR},",
          "ZIP = #{zip,jdbcType=VARCHAR},",
          "TEL = #{tel,jdbcType=VARCHAR},",
          "FAX = #{fax,jdbcType=VARCHAR},",
          "ORDER_NUM = #{orderNum,jdbcType=DECIMAL},",
          "DESCRIPTION = #{description,jdbcType=VARCHAR},",
          "START_DATE = #{startDate,jdbcType=VARCHAR},",
          "END_DATE = #{endDate,jdbcType=VARCHAR},",
          "CREATE_TIME = #{createTime,jdbcType=VARCHAR},",
          "ENABLED = #{enabled,jdbcType=VARCHAR},",
          "INST_REGION = #{instRegion,jdbcType=VARCHAR},",
          "PBOC_INST_CODE = #{pbocInstCode,jdbcType=VARCHAR},",
          "STD_INST_CODE = #{stdInstCode,jdbcType=VARCHAR},",
          "LEGAL_PERSON_CODE = #{legalPersonCode,jdbcType=VARCHAR},",
          "INST_LICENCE_CODE = #{instLicenceCode,jdbcType=VARCHAR},",
          "PBOC_INST_CODE14 = #{pbocInstCode14,jdbcType=VARCHAR}",
        "where INST_ID = #{instId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(Inst record);
}
