/*
 * Declares the MyBatis queries for reading audit log rows. The SQL for both the list query and the
 * count query is built by JesSqlProvider from a map of string parameters.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface AuditLogMapperDAO {

	/**
	 * MyBatis uses the RowBounds argument as the offset and limit, and does not pass it to the
	 * provider.
	 */
	@SelectProvider(type = JesSqlProvider.class, method = "selectAuditLogList")
	@ResultMap("MapWithName")
	List<AuditLog> selectAuditLogList(RowBounds rowBounds, Map<String, String> parameters);

	@SelectProvider(type=JesSqlProvider.class, method="selectAuditLogCount")
	int selectAuditLogCount(Map<String, String> parameters);

}
