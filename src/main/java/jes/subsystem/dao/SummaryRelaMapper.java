/*
 * Reads and writes summary relations in jes_inst_summary_rela. Each row links a superior
 * institution to a subordinate one under a summary type and carries CALC_FLAG and OPERATOR_FLAG.
 * The rows of one type form a tree whose top entries use the literal superior id 'ROOT'. Most
 * queries join jes_inst to attach a display name, and several walk the tree one level at a time by
 * superior or subordinate id. Other queries read jes_summary_all, a per-type node list with a
 * parent id, or find roots and leaves by comparing the superior and subordinate columns within one
 * type.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.SummaryRela;
import jes.subsystem.daoX.SummaryRelaMapperDao;
import jes.tools.ParentChildSummary;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.type.JdbcType;

/**
 * Wherever a query joins jes_inst, inst_name is INST_SMP_NAME when that is not null and INST_NAME
 * otherwise. The name belongs to the node on the joined side: the subordinate in getChildNodes,
 * getSummarySub and getSummaryLower, and the superior in getSummarySup. In getRootNodes, with rows
 * ROOT→A, B→C and C→D, the first half yields B, a superior never seen as a subordinate. ROOT also
 * passes that test but appears only if jes_inst has a row with that id. The second half yields A,
 * the direct child of ROOT, and UNION drops any duplicate pairs.
 */
public interface SummaryRelaMapper extends SummaryRelaMapperDao{
	
	/**
	 * 从jes_inst表中获取根节点(父节点为空的节点)
	 */
	@Select("SELECT INST_ID FROM jes_inst WHERE PARENT_INST_ID IS NULL OR PARENT_INST_ID=''")
	List<String> getRootInstId();

	/**
	 * 获取汇总规则中根节点id
	 */
	@Select("SELECT SUBORDINATE_INST_ID FROM jes_inst_summary_rela WHERE SUPERIOR_INST_ID='ROOT' AND SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR}")
	List<String> getSummaryRootInstId(String summaryTypeId);
	
    /**
     * Writes the three key columns and both flags as given; this statement does no duplicate check
     * on the (type, superior, subordinate) triple.
     */
    @Insert({
        "insert into jes_inst_summary_rela (SUMMARY_TYPE_ID, SUPERIOR_INST_ID, ",
        "SUBORDINATE_INST_ID, CALC_FLAG, ",
        "OPERATOR_FLAG ",
        ")",
        "values (#{summaryTypeId,jdbcType=VARCHAR}, #{superiorInstId,jdbcType=VARCHAR}, ",
        "#{subordinateInstId,jdbcType=VARCHAR}, #{calcFlag,jdbcType=VARCHAR}, ",
        "#{operatorFlag,jdbcType=VARCHAR})"
    })
    int insert(SummaryRela record);

    /**
     * Has no SQL annotation here; MyBatis resolves it by id in the mapper namespace.
     */
    int insertSelective(SummaryRela record);

    /**
     * The argument's summaryTypeId, subordinateInstId and superiorInstId together select one
     * relation. This query does not join jes_inst, so no INST_NAME column comes back for
     * MapWithName to fill. It returns null when nothing matches, and MyBatis throws if several
     * rows match.
     */
    @Select("select * from jes_inst_summary_rela where summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and subordinate_inst_id=#{subordinateInstId,jdbcType=VARCHAR} and superior_inst_id=#{superiorInstId,jdbcType=VARCHAR}")
    @ResultMap("MapWithName")
    SummaryRela selectByPrimaryKey(SummaryRela summaryRela);
    
    /**
     * 根据汇总类型id,查询相应汇总规则中所有节点的上一级节点
     */
    @Select("select distinct superior_inst_id from jes_inst_summary_rela where summary_type_id=#{summaryTypeId,jdbcType=VARCHAR}")
    List<String> getSupNodes(String summaryTypeId);
    
    /**
     * 根据汇总类型id,查询相应汇总规则中不为下级节点的上级节点,以及ROOT的直接下级节点
     * @param summaryTypeId 汇总规则类型id
     * @return 所有根部节点
     */
    @Select({"SELECT DISTINCT T.SUPERIOR_INST_ID,CASE WHEN I.INST_SMP_NAME IS NULL THEN I.INST_NAME ELSE I.INST_SMP_NAME END AS INST_NAME FROM jes_inst_summary_rela T,jes_INST I ",
    		" WHERE  T.SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR} AND T.SUPERIOR_INST_ID=I.INST_ID ",
    		" AND T.SUPERIOR_INST_ID NOT IN (SELECT SUBORDINATE_INST_ID FROM jes_inst_summary_rela  WHERE SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR}) ",
    		" UNION ",
    		" SELECT DISTINCT T.SUBORDINATE_INST_ID,CASE WHEN I.INST_SMP_NAME IS NULL THEN I.INST_NAME ELSE I.INST_SMP_NAME END AS INST_NAME FROM jes_inst_summary_rela T,jes_inst I ",
    		" WHERE  T.SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR} AND T.SUBORDINATE_INST_ID=I.INST_ID AND T.SUPERIOR_INST_ID='ROOT'"})
    List<HashMap<String,String>> getRootNodes(String summaryTypeId);
    
    /**
     * 查询汇总规则中所有节点的汇总关系(附带下级节点名称)
     */
    @Select({"select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name from jes_inst_summary_rela r, jes_inst i",
    		" where r.subordinate_inst_id=i.inst_id and r.summary_type_id=#{summaryTypeId,jdbcType=VARCHAR}"})
    @ResultMap("MapWithName")
    List<SummaryRela> getChildNodes(String summaryTypeId);
    
    /**
     * 根据汇总类型id,查询jes_summary_all表中除ROOT外所有节点的instId
     */
    @Select("select r.INST_ID from jes_summary_all r where TYPE_ID =#{summaryTypeId,jdbcType=VARCHAR} and INST_ID!='ROOT'")
    List<String> getAllSubordinateInstId(String summaryTypeId);
    
    /**
     * 查询某一节点作为下级节点的汇总关系
     * @param pId  节点Id
     */
    @Select({"select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name from jes_inst_summary_rela r, jes_inst i",
    		" where r.subordinate_inst_id=i.inst_id and r.summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and r.subordinate_inst_id=#{pId,jdbcType=VARCHAR}"})
    @ResultMap("MapWithName")
    List<SummaryRela> getSummarySub(@Param("summaryTypeId") String summaryTypeId,@Param("pId") String pId);

    /**
     * 查询某一节点作为上级节点的汇总关系(附带该节点名称)
     * @param pId  节点Id
     */
    @Select({"select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name from jes_inst_summary_rela r, jes_inst i",
    		" where r.superior_inst_id=i.inst_id and r.summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and r.superior_inst_id=#{pId,jdbcType=VARCHAR}"})
    @ResultMap("MapWithName")
    List<SummaryRela> getSummarySup(@Param("summaryTypeId") String summaryTypeId,@Param("pId") String pId);
    
    /**
     * 查询某一节点的下一级节点
     * @param pId  父节点Id
     */
    @Select({"select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name from jes_inst_summary_rela r, jes_inst i",
    		" where r.subordinate_inst_id=i.inst_id and r.summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} and r.superior_inst_id=#{pId,jdbcType=VARCHAR}"})
    @ResultMap("MapWithName")
    List<SummaryRela> getSummaryLower(@Param("summaryTypeId") String summaryTypeId,@Param("pId") String pId);

    /**
     * 查询某一节点在所有汇总类型中的下一级节点
     * @param pId  父节点Id
     */
    @Select({"select r.*,case when i.inst_smp_name is null then i.inst_name else i.inst_smp_name end as inst_name from jes_inst_summary_rela r, jes_inst i",
    		"where r.subordinate_inst_id=i.inst_id",
    		"and r.superior_inst_id=#{pId,jdbcType=VARCHAR}"})
    @ResultMap("MapWithName")
	List<SummaryRela> getSummaryLowerByFrequence(@Param("freq")String freq,@Param("pId") String pId);

	/**
	 * Removes every relation of the given summary type at once, which is the whole tree for that
	 * type, and returns the number of rows deleted.
	 */
	@Delete({
        "delete from jes_inst_summary_rela",
        "where SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR}"
    })
    int deleteByKey(String summaryTypeId);
    
    /**
     * 根据汇总规则类型id,获取所有inst_Id,并封装为复合属性对象
     */
    @Select("select distinct a.inst_id,a.parent_inst_id,r.calc_flag,r.operator_flag from jes_summary_all a left join jes_inst_summary_rela r on r.subordinate_inst_id=a.inst_id and r.summary_type_id=a.type_id where a.type_id=#{summaryTypeId,jdbcType=VARCHAR} order by a.inst_id")
    @Results({
        // The four @Result entries below turn each row into a ParentChildSummary. The query takes
        // distinct jes_summary_all rows of the type and left-joins the relation in which that node
        // is the subordinate under the same type. A node X with parent P but no relation row
        // therefore gives child X, parent P and null flags. A node with two relation rows carrying
        // different flags gives two entries, and results are sorted by inst_id.
        @Result(property = "child", column = "INST_ID",
            javaType = String.class, jdbcType = JdbcType.VARCHAR),
        @Result(property = "parent", column = "PARENT_INST_ID",
            javaType = String.class, jdbcType = JdbcType.VARCHAR),
        @Result(property = "calcFlag", column = "CALC_FLAG",
            javaType = String.class, jdbcType = JdbcType.VARCHAR),
        @Result(property = "operatorFlag", column = "OPERATOR_FLAG",
            javaType = String.class, jdbcType = JdbcType.VARCHAR)
        
    })
    List<ParentChildSummary<String, String>> selectAllNodesBySummaryTypeId(String summaryTypeId);
    
    /**
     * The inner join keeps only types of the subsystem that have at least one relation row, unlike
     * SummaryTypeMapper.getSummaryTypesBySsId. Each map is keyed by the column labels the driver
     * reports.
     */
    @Select("select distinct t1.SUMMARY_TYPE_ID,t2.SUMMARY_TYPE_NAME from jes_inst_summary_rela t1 inner join jes_inst_summary_types t2 on t1.summary_type_id=t2.summary_type_id where t2.ss_id=#{ssId,jdbcType=VARCHAR}")
    List<HashMap<String,String>> getSummaryTypesBySsId(
            String ssId);
    
    /**
     * Finds subordinates of the type that never appear as a superior in the same type; for rows
     * ROOT→A and A→B, the result is [B]. With a single parameter, MyBatis binds #{typeId} to
     * summaryTypeId despite the different name. Under SQL NOT IN rules, a NULL SUPERIOR_INST_ID in
     * that type makes the list empty.
     */
    @Select("select r.SUBORDINATE_INST_ID from jes_inst_summary_types t inner join jes_inst_summary_rela r on t.SUMMARY_TYPE_ID = r.SUMMARY_TYPE_ID  where t.SUMMARY_TYPE_ID=#{typeId,jdbcType=VARCHAR} and r.SUBORDINATE_INST_ID not in (select SUPERIOR_INST_ID from jes_inst_summary_rela where SUMMARY_TYPE_ID =#{typeId,jdbcType=VARCHAR})")
	List<String> getLeafNodeByTypeId(String summaryTypeId);
}
