/*
 * Queries the institution table jes_inst together with its parent links, the path table and the
 * user authority table, and maintains institution mappings through SQL built in JesSqlProvider.
 * Hierarchy is read through PARENT_INST_ID for one level and through jes_inst_path for wider
 * lookups. User scoping goes through jes_inst_authority, optionally narrowed by subsystem.
 * Positional placeholders such as #{0} bind method arguments by their order. The mapping list and
 * its count take the same condition map, so a page and its total come from one set of filters.
 */
package jes.subsystem.daoX;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Inst;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;
import org.apache.ibatis.session.RowBounds;

public interface InstMapperDAO {

	/**
	 * Counts headquarters rows; a result above 0 means at least one institution carries the flag.
	 */
	@Select("select count(*) from jes_inst where headquarters_flag='Y'")
	int instHasHead();
	
	@Select("select * from jes_inst where headquarters_flag='Y'")
	@ResultMap("BaseResultMap")
	List<Inst> selectInstHead();
	
	/**
	 * Ids only, in ascending order, for every institution.
	 */
	@Select("select INST_ID from jes_inst order by inst_id")
	List<String> selectInstIdAll();
	
	/**
	 * Institutions that appear in jes_ic_content under the given classify id.
	 */
	@Select("select * from jes_inst where inst_id in (select inst_id from jes_ic_content where classify_id = #{classifyId,jdbcType=VARCHAR})")
	@ResultMap("BaseResultMap")
	List<Inst> selectByClassify(String classifyId);
	
	@SelectProvider(type=JesSqlProvider.class,method="selectPInst")
	@ResultMap("BaseResultMap")
	List<Inst> selectPInst();
	
	/**
	 * Returns the institution itself and its direct children, e.g. pId "A" yields A and every row
	 * whose parent is A, sorted by INST_ID.
	 */
	@Select("select * from jes_inst where INST_ID =#{pId,jdbcType=VARCHAR} OR PARENT_INST_ID=#{pId,jdbcType=VARCHAR} order by INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> selectByPId(String pId);
	
	/**
	 * Only institutions listed for the user in jes_inst_authority, across all subsystems.
	 */
	@Select("select * from jes_inst where INST_ID in (select INST_ID from jes_inst_authority where USER_ID =#{userId,jdbcType=VARCHAR})")
	@ResultMap("BaseResultMap")
	List<Inst> selectByUserId(String userId);
	
	@SelectProvider(type=JesSqlProvider.class,method="selectByCondition4Inst")
	@ResultMap("BaseResultMap")
	List<Inst> selectByCondition(Map<String, String> condition);
	
	@SelectProvider(type=JesSqlProvider.class,method="selectByCondition4Inst2")
	@ResultMap("BaseResultMap")
	List<Inst> selectByCondition2(Map<String, String> condition);
	
	
	@Select("select * from jes_inst where PARENT_INST_ID=#{pid,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	List<Inst> selectChildByPid(String pid);
	
	@SelectProvider(type=JesSqlProvider.class,method="selectInstByLegalPersonCode")
	@ResultMap("BaseResultMap")
	List<Inst> selectInstByLegalPersonCode(@Param("legalPersonCode") String legalPersonCode);
	
	@SelectProvider(type=JesSqlProvider.class,method="selectInstIdAndNameByLpCode")
	List<Map<String, String>> selectInstIdAndNameByLpCode(@Param("legalPersonCode") String legalPersonCode);
	
	
	@Select("SELECT * FROM jes_inst WHERE LEGAL_PERSON_FLAG='Y' ORDER BY INST_ID")
	@ResultMap("BaseResultMap")
	List<Inst> getInstsByLegalPerson();
	
	/**
	 * Same rows as getInstsByLegalPerson, but as raw column maps without BaseResultMap.
	 */
	@Select("SELECT * FROM jes_inst WHERE LEGAL_PERSON_FLAG='Y' ORDER BY INST_ID")
	List<HashMap<String,String>> getLegalPerson();
	
	/**
	 * #{0} binds lpCode, and only rows also flagged as legal person match.
	 */
	@Select("select * from jes_inst where LEGAL_PERSON_CODE =#{0}   AND  LEGAL_PERSON_FLAG='Y' ")
	@ResultMap("BaseResultMap")
	List<Inst> getInstByLpcode(String lpCode);

	/**
	 * 根据机构id查询所有下级机构
	 */
	@SelectProvider(type=JesSqlProvider.class,method="selectLowerById")
	@ResultMap("BaseResultMap")
	List<Inst> selectLowerById(@Param("instId") String instId);
	
	/**
	 * 根据当前用户可管理的机构，查询所有下级机构
	 */
	@Select({"select i.* from jes_inst i, jes_inst_path p",
	  "where i.INST_ID =p.INST_ID",
	  "and p.INST_PATH in (select  INST_PATH from jes_inst_path where INST_ID in (select INST_ID from jes_inst_authority where USER_ID=#{userId}))"
	})
	@ResultMap("BaseResultMap")
	List<Inst> selectLowerById2(@Param("userId") String userId);

	/**
	 * 根据子系统和用户查询其可管理的机构
	 */
	@Select({"select i.* from jes_inst i where i.INST_ID in (select INST_ID from jes_inst_authority where SS_ID=#{ssId} AND USER_ID = #{userId})"
	})
	@ResultMap("BaseResultMap")
	List<Inst> selectLowerByuserId(@Param("ssId") String ssId,@Param("userId") String userId);
	
	
	/**
	 * 根据机构id查询下级一代
	 */
	@Select("select i.* from jes_inst i where parent_inst_id=#{instId}")
	@ResultMap("BaseResultMap")
	List<Inst> selectLowerDepthOneById(@Param("instId") String instId);
	
	//根据userId和inst模糊查询
	@Select({"select i.* from jes_inst i where (i.INST_ID like #{2, jdbcType=VARCHAR} or i.INST_NAME like #{2, jdbcType=VARCHAR}) ",
		"and i.INST_ID in (select INST_ID from jes_inst_authority where SS_ID=#{0, jdbcType=VARCHAR} AND USER_ID=#{1, jdbcType=VARCHAR})"
	})
		@ResultMap("BaseResultMap")
	List<Inst> selectLowerByQureyText(String ssId,String userId,String queryText);
	
	//无userId，根据inst模糊查询
	@Select("select i.* from jes_inst i where (i.INST_ID like #{0, jdbcType=VARCHAR} or i.INST_NAME like #{0, jdbcType=VARCHAR}) ")
	@ResultMap("BaseResultMap")
	List<Inst> selectInstByQureyText(String queryText);

	//查询机构全信息
	@Select("select * from jes_inst where inst_id=#{0,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	Inst selectAllInfo(String instId);
	
	
	/**
	 * Builds the page of mapping rows from the condition map; RowBounds carries the offset and
	 * size, and selectAuthInstMappingCount takes the same map for the total.
	 */
	@SelectProvider(type=JesSqlProvider.class, method="selectAuthInstMapping")
	List<HashMap<String,String>> selectAuthInstMapping(RowBounds rowBounds, Map<String,String> condition);

	@SelectProvider(type=JesSqlProvider.class, method="selectAuthInstMappingCount")
	int selectAuthInstMappingCount(Map<String,String> condition);
	
	@InsertProvider(type=JesSqlProvider.class, method="insertInstMapping")
	void insertInstMapping(Map<String,String> condition);
	
	@DeleteProvider(type=JesSqlProvider.class, method="deleteInstMapping")
	void deleteInstMapping(Map<String,String> condition);
	
	@UpdateProvider(type=JesSqlProvider.class, method="updateInstMapping")
	void updateInstMapping(Map<String,String> condition);
	
	/**
	 * Lists each distinct non-null INST_LAYER once, in no guaranteed order.
	 */
	@Select("select distinct INST_LAYER from jes_inst where INST_LAYER is not null")
	List<String> getInstLevel();
	
	/**
	 * Returns a single value, so more than one matching legal-person row makes MyBatis raise an
	 * error, and no match yields null.
	 */
	@Select("select STD_INST_CODE from jes_inst where LEGAL_PERSON_CODE =#{0}   AND  LEGAL_PERSON_FLAG='Y' ")
	String getstdInstCode(String lpCode);
	/**
	 * Counts direct children only; deeper descendants are not included.
	 */
	@Select("select count(*) from jes_INST where PARENT_INST_ID=#{0}")
	int getLowerInstCount(String instId);
	/**
	 * Same single-row rule applies: null when the institution id is not found.
	 */
	@Select(" select  TAXPAYER_IDENTIFICATION_ID  from jes_inst where  INST_ID=#{0}")
	String getTaxNo(String instId);
}
