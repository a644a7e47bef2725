/*
 * Paged query and count over eyes log records, with both SQL statements built by JesSqlProvider
 * from a filter map.
 */
package jes.subsystem.daoX;

import java.util.List;
import java.util.Map;

import jes.pub.entity.EyesLog;
import jes.subsystem.dao.JesSqlProvider;

import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface EyesLogMapperDao {
    
    /**
     * The result map is referenced by the full name of the EyesLogMapper namespace, and RowBounds
     * selects the page.
     */
    @ResultMap("jes.subsystem.dao.EyesLogMapper.BaseResultMap")
    @SelectProvider(type=JesSqlProvider.class , method="queryEyesLogs")
    List<EyesLog> queryEyesLogs(RowBounds rowBounds, Map<String,String> map);
    
    /**
     * Pass the same map as queryEyesLogs so the total matches the paged rows.
     */
    @SelectProvider(type=JesSqlProvider.class , method="queryEyesLogCount")
    int  queryEyesLogCount( Map<String,String> map);
}
