/*
 * Keeps a queue of user and role changes that await review, and applies or rejects them.
 * eyesLogAdd writes a log entry for an operation type and key, and can also stamp the matching row
 * of that type's staging table with a pending status. eyesLogPass runs the type's handler, which
 * copies staged rows into the live user and role tables or deletes from them; it then stamps the
 * staging row approved and removes the log. eyesLogNotPass stamps the row rejected and removes the
 * log. Handlers, names and staging tables come from the static EyesMap registry, which every
 * instance and putEyes share.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jes.pub.entity.EyesLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.EyesLogMapper;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.MapUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EyesLogService {
	private static final Logger logger = Logger.getLogger(EyesLogService.class);

	@Autowired
	private EyesLogMapper eyesLogMapper;

	/**
	 * Status labels written into EYES_STAT: code 1 is pending, 2 approved and 3 rejected. The
	 * pending label also gets the operation name appended.
	 */
	public static final Map<String, String> operStatus = MapUtil.mapAnyString("1", "待审核", "2", "审核通过", "3", "审核不通过");

	/**
	 * Each key of an object-key map is checked against this pattern before it is concatenated into
	 * SQL in processChange. "USER_ID" passes, while "USER_ID=1" fails and raises
	 * IllegalArgumentException.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	/**
	 * 操作类型到审核处理的注册表
	 */
	private static Map<String, Eyes> EyesMap = new HashMap<String, Eyes>();

	/**
	 * A handler for one operation type: a display name, the staging table whose EYES_STAT column
	 * is stamped, and the work done on approval.
	 */
	public interface Eyes {

		String getName();

		String getTable();

		/**
		 * Receives the approved log and reads the key columns it needs from getOperObjectKeyMap.
		 */
		void onPass(EyesLog eyesLog);
	}

	/**
	 * Each construction puts the eight built-in types into the static registry, replacing whatever
	 * those keys held, including entries added earlier through putEyes.
	 */
	EyesLogService() {
		EyesMap.put("1", new UserAdd("新增用户", "jes_user_eyes"));
		EyesMap.put("2", new UserUpdate("修改用户机构", "jes_user_eyes"));
		EyesMap.put("4", new RoleMemberAdd("新增角色成员", "jes_role_member_eyes"));
		EyesMap.put("5", new RoleMemberDelete("删除角色成员", "jes_role_member_eyes"));
		EyesMap.put("6", new RoleResourceAdd("新增角色资源", "jes_role_resource_eyes"));
		EyesMap.put("7", new RoleResourceDelete("删除角色资源", "jes_role_resource_eyes"));
		EyesMap.put("8", new UserDelete("删除用户", "jes_user_eyes"));
		EyesMap.put("9", new UserPasswordReset("重置密码", "jes_user_eyes"));
	}

	/**
	 * Adds a handler only when the key is free, so a registered handler, built-in or not, is never
	 * replaced here.
	 */
	public static void putEyes(String operType, Eyes eyes) {
		if (!EyesMap.containsKey(operType)) {
			EyesMap.put(operType, eyes);
		}
	}

	/**
	 * 分页查询日志
	 * 
	 * @param start
	 *            从start开始
	 * @param limit
	 *            取limit条
	 * @param conditionMap
	 *            查询条件
	 * @return 日志列表
	 */

	public List<EyesLog> queryEyesLogs(int start, int limit, Map<String, String> conditionMap) {

		// RowBounds skips start rows and returns at most limit rows. Each returned log's operType
		// must be registered, since its handler's name is read without a check.
		List<EyesLog> eyesLogs = eyesLogMapper.queryEyesLogs(new RowBounds(start, limit), conditionMap);
		for (EyesLog log : eyesLogs) {
			log.setOperTypeName(EyesMap.get(log.getOperType()).getName());
			// When an operation object was stored, the displayed content is rebuilt from the
			// stored content and that object read as a Map.
			if (!StringUtil.isEmpty(log.getOperObject())) {
				String operContent = StringUtil.makeTruthString(log.getOperContent(), log.getOperObject(Map.class));
				log.setOperContent(operContent);
			}
		}
		return eyesLogs;
	}

	/**
	 * 查询总记录数
	 * 
	 * @param conditionMap
	 *            查询条件
	 * @return 总计日志数
	 */
	public int queryEyesLogCount(Map<String, String> conditionMap) {
		return eyesLogMapper.queryEyesLogCount(conditionMap);
	}

	/**
	 * 插入主键对应的对象，不更改状态
	 * 
	 * @param operType
	 * @param operObjectKey
	 * @param action
	 * @param operContent
	 * @param ssId
	 */
	public void eyesLogAdd(String operType, Map<String, String> operObjectKey, Object operObject, String operContent, String ssId, String action) {
		// Only records the log: the staging row's status is left as it is, and action becomes the
		// log's status.
		this.eyesLogAdd(operType, operObjectKey, operObject, operContent, ssId, false, action);
	}

	/**
	 * 插入主键对应的对象，并在原表更改状态为待审核
	 * 
	 * @param operType
	 * @param operObjectKey
	 * @param operContent
	 * @param ssId
	 */
	public void eyesLogAdd(String operType, Map<String, String> operObjectKey, String operContent, String ssId) {
		// Records the log with no operation object and no action, and stamps the staging row as
		// pending.
		this.eyesLogAdd(operType, operObjectKey, null, operContent, ssId, true, null);
	}

	/**
	 * 将要改变的表插入eyes表
	 * 
	 * @param operType
	 *            操作类型
	 * @param operObjectKey
	 *            操作的主键（字段名到值的映射）
	 * @param operObject
	 *            操作对象，可以为空
	 * @param operContent
	 *            操作内容
	 * @param ssId
	 * @param isProcessChange
	 *            是否自动更改表中的状态
	 * @param action
	 *            操作状态
	 */

	public void eyesLogAdd(String operType, Map<String, String> operObjectKey, Object operObject, String operContent, String ssId,
			boolean isProcessChange, String action) {
		// 记录日志放入log表
		EyesLog eyeslog = new EyesLog();
		Eyes eyes = EyesMap.get(operType);
		eyeslog.setOperUser(LoginManager.getUserId());
		eyeslog.setOperDateTime(DateUtil.getNowTime());
		eyeslog.setOperStat(action);
		eyeslog.setOperObjectKeyByMap(operObjectKey);
		if (!StringUtil.isEmpty(operObject)) {
			eyeslog.setOperObjectByObj(operObject);
		}
		eyeslog.setOperContent(operContent);
		eyeslog.setSsId(ssId);
		eyeslog.setOperType(operType);
		// Any earlier log with this primary key is deleted first, so resubmitting replaces that
		// log instead of inserting a second one.
		eyesLogMapper.deleteByPrimaryKey(eyeslog);
		eyesLogMapper.insertSelective(eyeslog);

		if (isProcessChange) {
			// Stamps the staging row with the pending label followed by the handler's name in 【】
			// brackets. For type "1", the matching jes_user_eyes row gets that label.
			processChange(operObjectKey, eyes.getTable(), operStatus.get("1") + "【" + eyes.getName() + "】");
		}
	}

	/**
	 * 审核通过，并将表中对应状态变为审核通过
	 * 
	 * @param eyesLogs
	 */
	public void eyesLogPass(List<EyesLog> eyesLogs) {
		this.eyesLogPass(eyesLogs, true);
	}

	/**
	 * 审核通过
	 * 
	 * @param eyesLogs
	 * @param isProcessChange
	 *            是否自动将表中对应状态变为状态码2 审核通过
	 */
	public void eyesLogPass(List<EyesLog> eyesLogs, boolean isProcessChange) {
		for (EyesLog eyesLog : eyesLogs) {
			Eyes eyes = EyesMap.get(eyesLog.getOperType());
			try {
				// Exceptions from onPass are only printed. The row is then not marked approved and
				// the log stays pending.
				eyes.onPass(eyesLog);
				// With isProcessChange false, the staging status is not touched but the log is
				// still deleted once onPass returns.
				if (isProcessChange) {
					processChange(eyesLog.getOperObjectKeyMap(), eyes.getTable(), operStatus.get("2"));
				}
				eyesLogMapper.deleteByPrimaryKey(eyesLog);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 审核不通过，并将表中对应状态变为审核不通过
	 * 
	 * @param eyesLogs
	 */
	public void eyesLogNotPass(List<EyesLog> eyesLogs) {
		this.eyesLogNotPass(eyesLogs, true);
	}

	/**
	 * 审核不通过
	 * 
	 * @param eyesLogs
	 * @param isProcessChange
	 *            是否自动将表中对应状态变为状态码3 审核不通过
	 */
	public void eyesLogNotPass(List<EyesLog> eyesLogs, boolean isProcessChange) {
		for (EyesLog eyesLog : eyesLogs) {
			// Rejection runs no handler, so staging and live tables keep their rows and only the
			// status may change.
			if (isProcessChange) {
				Eyes eyes = EyesMap.get(eyesLog.getOperType());
				processChange(eyesLog.getOperObjectKeyMap(), eyes.getTable(), operStatus.get("3"));
			}
			// The log is deleted whether or not the status was stamped.
			eyesLogMapper.deleteByPrimaryKey(eyesLog);
		}
	}

	/**
	 * Builds "update <table> set EYES_STAT = ? where 1=1" plus one equality condition per key,
	 * each named f.<column>:eq for JdbcUtil.makeSqlCondition. The status is the only bound
	 * parameter. For example, {USER_ID=u1} on jes_user_eyes adds a condition that USER_ID equals
	 * u1. The table name always comes from a registered handler, not from the key map.
	 */
	private void processChange(Map<String, String> operObjectkey, String table, String status) {
		Set<String> keySet = operObjectkey.keySet();
		Map<String, String> conditionMap = new HashMap<String, String>();// 查询条件
		for (String key : keySet) {
			if (key == null || !COLUMN_NAME.matcher(key).matches()) {
				throw new IllegalArgumentException("invalid column name: " + key);
			}
			conditionMap.put("f." + key + ":eq", operObjectkey.get(key));
		}
		String sql = "update " + table + " set EYES_STAT = ? where 1=1";// 修改状态
		sql = JdbcUtil.makeSqlCondition(conditionMap, sql);
		JdbcSupportDAO.getJdbcTemplate().update(sql, status);
	}

	// 各操作类型的审核处理

	/**
	 * 
	 * 新增用户
	 * 
	 */
	protected class UserAdd implements Eyes {
		/**
		 * The name is shown as the log's operation type name, and the table is the one whose
		 * EYES_STAT is stamped.
		 */
		public String name;
		public String table;

		UserAdd(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Copies the whole staged user row, matched by the USER_ID in the log key, into jes_user.
		 * Nothing is inserted if no staging row matches.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			String insertSql = "Insert into jes_user(MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,"
					+ "WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,"
					+ "USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,"
					+ "MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID) select MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,"
					+ "WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,"
					+ "USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,"
					+ "MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID from jes_user_eyes where user_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(insertSql, eyesLog.getOperObjectKeyMap().get("USER_ID"));
		}

	}

	/**
	 * 删除用户
	 * 
	 */
	protected class UserDelete implements Eyes {
		public String name;
		public String table;

		UserDelete(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Removes the user from jes_user, its person-type role memberships (MEMBER_TYPE 'P') and
		 * its staging row, all by USER_ID. With the staging row gone, the approval status update
		 * that follows finds no row to change.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String userId = operObjectKey.get("USER_ID");
			String delete1 = "delete from  jes_user where user_id=?";
			String delete2 = "delete from jes_role_member where ROLE_MEMBER=? and MEMBER_TYPE='P'";
			String delete3 = "delete from  jes_user_eyes where user_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(delete1, userId);
			JdbcSupportDAO.getJdbcTemplate().update(delete2, userId);
			JdbcSupportDAO.getJdbcTemplate().update(delete3, userId);
		}

	}

	/**
	 * 修改用户机构
	 * 
	 */
	protected class UserUpdate implements Eyes {
		public String name;
		public String table;

		UserUpdate(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Copies only INST_ID from the staged row. USER_ID fills both placeholders, the subquery's
		 * and the outer filter's.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String sql = "update jes_user set INST_ID = (select INST_ID from jes_user_eyes where user_id=?) where user_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql, operObjectKey.get("USER_ID"), operObjectKey.get("USER_ID"));
		}

	}

	/**
	 * 重置密码
	 * 
	 */
	protected class UserPasswordReset implements Eyes {
		public String name;
		public String table;

		UserPasswordReset(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			// Replaces the whole live row, not just the password. The live row is deleted only
			// when a staging row with that USER_ID exists, and then the staged row is inserted, so
			// jes_user ends up holding just the staged copy.
			String delSql = "delete from jes_user where USER_ID=? and USER_ID in (select USER_ID from jes_user_eyes)";
			JdbcSupportDAO.getJdbcTemplate().update(delSql, operObjectKey.get("USER_ID"));

			String insertSql = "Insert into jes_user(MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,"
					+ "WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,"
					+ "USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,"
					+ "MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID) select MAIN_PAGE,LAST_LOGIN_IP,CHECK_USER,CHANGE_USER,CHANGE_STATUS,"
					+ "WORK_STATE,IP_LOCKED,PASSWORD_INITED,LAST_LOGIN_DATE,IS_DELETE,ENABLED,DESCRIPTION,CREATE_TIME,END_DATE,START_DATE,"
					+ "USER_LOCKED_RESON,IS_USER_LOCKED,WRONG_PWD_DATE,WRONG_PWD_COUNT,IS_FIRST_LOGIN,LAST_MODIFY_DATE,EMAIL,ADDRESS,"
					+ "MOBILE,TEL,DEPART_ID,INST_ID,PASSWORD,USER_CNAME,USER_ENAME,USER_ID from jes_user_eyes where user_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(insertSql, operObjectKey.get("USER_ID"));
		}

	}

	/**
	 * 新增角色成员
	 * 
	 */
	protected class RoleMemberAdd implements Eyes {
		public String name;
		public String table;

		RoleMemberAdd(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Copies the staged membership that matches SS_ID, ROLE_ID and ROLE_MEMBER into
		 * jes_role_member.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String sql = "insert into jes_role_member(SS_ID,ROLE_ID,ROLE_MEMBER,MEMBER_TYPE) select SS_ID,ROLE_ID,ROLE_MEMBER,MEMBER_TYPE from jes_role_member_eyes where ss_id=? and role_id=? and role_member=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("ROLE_MEMBER"));
		}

	}

	/**
	 * 删除角色成员
	 * 
	 */
	protected class RoleMemberDelete implements Eyes {
		public String name;
		public String table;

		RoleMemberDelete(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Deletes the staged membership first and then the live one, using the same three keys.
		 * The approval status update that follows then finds no staging row.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String sql2 = "delete from jes_role_member_eyes where ss_id=? and role_id=? and role_member=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql2, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("ROLE_MEMBER"));
			String sql1 = "delete from jes_role_member where ss_id=? and role_id=? and role_member=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql1, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("ROLE_MEMBER"));
		}

	}

	/**
	 * 新增角色资源
	 * 
	 */
	protected class RoleResourceAdd implements Eyes {
		public String name;
		public String table;

		RoleResourceAdd(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Copies the staged role-resource grant that matches SS_ID, ROLE_ID, RES_ID and RES_IMP_ID
		 * into jes_role_resource.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String sql = "insert into jes_role_resource(ROLE_ID,RES_ID,RES_IMP_ID,RES_IMP_NAME,SS_ID) select ROLE_ID,RES_ID,RES_IMP_ID,RES_IMP_NAME,SS_ID from jes_role_resource_eyes where ss_id=? and role_id=? and res_id=? and res_imp_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("RES_ID"), operObjectKey.get("RES_IMP_ID"));
		}

	}

	/**
	 * 删除角色资源
	 * 
	 */
	protected class RoleResourceDelete implements Eyes {
		public String name;
		public String table;

		RoleResourceDelete(String name, String table) {
			this.name = name;
			this.table = table;
		}

		@Override
		public String getTable() {
			return this.table;
		}

		@Override
		public String getName() {
			return this.name;
		}

		/**
		 * Uses the same order as RoleMemberDelete: the staged grant is deleted first, then the
		 * live one, both by the four keys.
		 */
		@Override
		public void onPass(EyesLog eyesLog) {
			Map<String, String> operObjectKey = eyesLog.getOperObjectKeyMap();
			String sql2 = "delete from jes_role_resource_eyes where ss_id=? and role_id=? and res_id=? and res_imp_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql2, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("RES_ID"), operObjectKey.get("RES_IMP_ID"));
			String sql1 = "delete from jes_role_resource where ss_id=? and role_id=? and res_id=? and res_imp_id=?";
			JdbcSupportDAO.getJdbcTemplate().update(sql1, operObjectKey.get("SS_ID"), operObjectKey.get("ROLE_ID"),
					operObjectKey.get("RES_ID"), operObjectKey.get("RES_IMP_ID"));
		}

	}
}
