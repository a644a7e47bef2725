/*
 * Maps the jes_department table for MyBatis: create, read, update and delete by DEPART_ID, listing
 * all rows, and counting matches for an id. Annotated methods carry their SQL inline, and it
 * inherits selectDepartId from DepartmentMapperDao.
 */
package jes.ioc.dao.sys;

import java.util.List;

import jes.ioc.daoX.sys.DepartmentMapperDao;
import jes.ioc.entity.sys.Department;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface DepartmentMapper extends DepartmentMapperDao{
	/**
	 * Returns the number of rows deleted, so 0 means no department had that id.
	 */
	@Delete({
		"delete from jes_department",
		"where DEPART_ID = #{departId,jdbcType=VARCHAR}"
	})
	int deleteByPrimaryKey(String departId);

	@Insert({
		"insert into jes_department (DEPART_ID, DEPART_NAME, ",
		"HEADQUARTERS_ONLY, MANAGER_ONLY)",
		"values (#{departId,jdbcType=VARCHAR}, #{departName,jdbcType=VARCHAR}, ",
		"#{headquartersOnly,jdbcType=VARCHAR}, #{managerOnly,jdbcType=VARCHAR})"
	})
	int insert(Department record);

	/**
	 * Has no SQL annotation, so MyBatis needs an XML statement with this id for it.
	 */
	int insertSelective(Department record);

	@Select({
		"select",
		"DEPART_ID, DEPART_NAME, HEADQUARTERS_ONLY, MANAGER_ONLY",
		"from jes_department",
		"where DEPART_ID = #{departId,jdbcType=VARCHAR}"
	})
	@ResultMap("BaseResultMap")
	Department selectByPrimaryKey(String departId);

	int updateByPrimaryKeySelective(Department record);

	/**
	 * Writes every non-key column, so a null field in the record stores NULL.
	 */
	@Update({
		"update jes_department",
		"set DEPART_NAME = #{departName,jdbcType=VARCHAR},",
		"HEADQUARTERS_ONLY = #{headquartersOnly,jdbcType=VARCHAR},",
		"MANAGER_ONLY = #{managerOnly,jdbcType=VARCHAR}",
		"where DEPART_ID = #{departId,jdbcType=VARCHAR}"
	})
	int updateByPrimaryKey(Department record);
	@Select("select * from jes_department")
	@ResultMap("BaseResultMap")
	List<Department> list();
	/**
	 * Returns the number of rows with the id; 0 means the id is free.
	 */
	@Select("select count(*) from jes_department where DEPART_ID = #{departId,jdbcType=VARCHAR}")
	int departmentCount(String departId);
}
