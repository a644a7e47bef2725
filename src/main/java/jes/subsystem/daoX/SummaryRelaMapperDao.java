/*
 * Reads and deletes rows of jes_inst_summary_rela, which links a superior institution to a
 * subordinate one under a summary type. Reads join jes_inst for institution names and
 * jes_inst_summary_types for type names. Deletes go by institution, by type plus superior, or by
 * one exact type, superior and subordinate triple, and each returns the rows removed.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.SummaryRela;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.type.JdbcType;

public interface SummaryRelaMapperDao {
	/**
	 * The left join keeps every relation row, but only types of the given ssId get a name, so
	 * dropping null names leaves just that subsystem's distinct type id and name pairs.
	 */
	@Select(" select * from(  select  distinct r.summary_type_id,t.summary_type_name  from jes_inst_summary_rela r "+
    " left join (select * from jes_inst_summary_types  s where s.ss_id=#{ssId,jdbcType=VARCHAR}) t "+
    " on r.summary_type_id=t.summary_type_id  ) a where a.summary_type_name is not null")
	List<HashMap<String, String>> selectSummaryType(String ssId);
	
	/**
	 * Returns each subordinate of the type with its short name, or the full name when the short
	 * name is null; the Oracle (+) makes beehive_tt_banks optional, so the owner columns and ss_id
	 * come back null when no bank row matches.
	 */
	@Select("select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name "+
       ",b.input_owner,b.review_owner,b.audit_self_owner,b.audit_sup_owner,b.ss_id from jes_inst_summary_rela r, jes_inst i,beehive_tt_banks b "+
       "where r.subordinate_inst_id=i.inst_id and r.summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and i.inst_id=b.bank_id(+)")
	List<HashMap<String, String>> getHashMapChildNodes(String summaryTypeId);
	
	/**
	 * Both #{0} markers bind the single instId argument, so rows where it is either the superior
	 * or the subordinate are removed.
	 */
	@Delete("delete from jes_inst_summary_rela where SUPERIOR_INST_ID=#{0} or SUBORDINATE_INST_ID=#{0}")
	int deleteByInstId(String instId);
	
	@Delete("delete from jes_inst_summary_rela where summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and superior_inst_id=#{supInstId,jdbcType=VARCHAR}")
	int deleteBySupInstId(@Param("summaryTypeId")String summaryTypeId, @Param("supInstId")String supInstId);

	@Delete("delete from jes_inst_summary_rela where summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and superior_inst_id=#{supInstId,jdbcType=VARCHAR} and " +
			"subordinate_inst_id=#{subInstId,jdbcType=VARCHAR}")
	int deleteBySubInstId(@Param("summaryTypeId")String summaryTypeId, @Param("supInstId")String supInstId, @Param("subInstId")String subInstId);

	@Select("select * from jes_inst_summary_rela where SUPERIOR_INST_ID=#{0} or SUBORDINATE_INST_ID=#{0}")
	List<SummaryRela> listByInstId(String instId);
	
	//查询下级机构在jes_inst表中不存在的汇总关系
	@Select("SELECT isr.* FROM jes_inst_summary_rela isr LEFT JOIN jes_inst i ON isr.SUBORDINATE_INST_ID = i.INST_ID WHERE i.INST_ID IS NULL OR i.INST_ID=''")
	@Results({
		// Maps the three key columns explicitly; the left join with the IS NULL test keeps
		// relations whose subordinate has no jes_inst row.
		@Result(property = "summaryTypeId", column = "SUMMARY_TYPE_ID", javaType = String.class,jdbcType = JdbcType.VARCHAR),
		@Result(property = "superiorInstId", column = "SUPERIOR_INST_ID", javaType = String.class,jdbcType = JdbcType.VARCHAR),
		@Result(property = "subordinateInstId", column = "SUBORDINATE_INST_ID", javaType = String.class,jdbcType = JdbcType.VARCHAR),
	})
	List<SummaryRela> selectAllInvalidSummary();
}
