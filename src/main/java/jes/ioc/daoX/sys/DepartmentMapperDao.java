/*
 * Adds a lightweight department query that fetches only ids and names.
 */
package jes.ioc.daoX.sys;

import java.util.List;

import jes.ioc.entity.sys.Department;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 
 * <p><b>关键类： DepartmentMapperDao</b></p>
 */
public interface DepartmentMapperDao {
	/**
	 * Other Department fields stay unset, since only two columns are selected.
	 */
	@Select("select depart_id,depart_name from jes_department")
	@ResultMap("BaseResultMap")
    List<Department> selectDepartId();
}
