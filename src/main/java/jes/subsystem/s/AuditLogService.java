/*
 * Reads, counts and inserts audit log records through AuditLogMapper, batch-inserts them through
 * MybatisBatchDAO, and rewrites the date filter in a query map before use.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.AuditLog;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.AuditLogMapper;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service, use for JES Audit logger.
 */
@Service
public class AuditLogService {
	@Autowired
	private AuditLogMapper auditLogMapper;
	
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	
	public List<AuditLog>  getAuditLogList(int start, int limit, HashMap<String, String> hashMap){
		// RowBounds skips start rows and returns at most limit; e.g. start 20, limit 10 gives rows
		// 21 to 30.
		return auditLogMapper.selectAuditLogList(new RowBounds(start, limit), hashMap);
	}
	
	public int getAuditLogCount(HashMap<String, String> hashMap){
		return auditLogMapper.selectAuditLogCount(hashMap);
	}
	
	public int addAuditLog(AuditLog auditLog){
		return auditLogMapper.insertSelective(auditLog);
	}
	
	public void insertBatchAuditLog(final List<AuditLog> auditlogs) {
		// The handler's getDatas supplies the list and doIt inserts one record with
		// insertSelective.
		mybatisBatchDAO.execute(AuditLogMapper.class, new BatchHandler<AuditLogMapper, AuditLog>() {

			@Override
			public void doIt(AuditLogMapper mapper, AuditLog data) {
				mapper.insertSelective(data);
			}

			@Override
			public List<AuditLog> getDatas() {
				return auditlogs;
			}
		});

	}
	
	public void getCurreDate(HashMap<String, String> hm){
		// Mutates the caller's map: a value for the less-than date filter that
		// StringUtil.isNullValue does not reject is replaced by DateUtil.getNextOffsetDay(1,
		// date).
		String date = hm.get("f.l.oper_date_time:lt");
		if (!StringUtil.isNullValue(date)){
			hm.put("f.l.oper_date_time:lt", DateUtil.getNextOffsetDay(1, date));
		}	
	}
}
