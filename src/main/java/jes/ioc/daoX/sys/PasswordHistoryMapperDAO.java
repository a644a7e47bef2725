/*
 * Adds a password-history query whose SQL is generated at runtime rather than written inline.
 */
package jes.ioc.daoX.sys;

import java.util.List;
import java.util.Map;

import jes.ioc.entity.sys.PasswordHistory;
import jes.subsystem.dao.SysSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;

/**
 * 
 * <p><b>关键类： PasswordHistoryMapperDAO</b></p>
 */
public interface PasswordHistoryMapperDAO {
	/**
	 * SysSqlProvider.selectPwdHisInDays builds the SQL from the entries of the map argument, and
	 * the rows are mapped through BaseResultMap.
	 */
	@SelectProvider(type = SysSqlProvider.class, method = "selectPwdHisInDays")
	@ResultMap("BaseResultMap")
	List<PasswordHistory> selectPwdHisInDays(Map<String,String> map);

}
