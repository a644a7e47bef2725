/*
 * Tests RoleMemberManagerService on role SVC_R1 of subsystem SVC_S1 and its four-eyes review rows,
 * plus AuditLogService paging and date filtering. The member test adds SVC_U2 to the seeded
 * members SVC_U1 and SVC_D1, and compares what admin and SVC_U1 can see. It then removes members
 * step by step, checking the count after each step. The audit test writes three logs spread around
 * a date boundary and checks that the end date is inclusive.
 */
package jes.subsystem.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.pub.entity.RoleMember;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 角色成员(jes_role_member)及其复核行(jes_role_member_eyes), 审计日志(jes_audit_log).
 */
public class RoleMemberManagerServiceTest extends PlatformServiceTestBase {

	@Autowired
	private RoleMemberManagerService roleMemberManagerService;
	@Autowired
	private AuditLogService auditLogService;

	/**
	 * A null member turns the same object into a query template for all members of that type.
	 */
	private static RoleMember member(String roleMember, String type) {
		RoleMember rm = new RoleMember();
		rm.setSsId("SVC_S1");
		rm.setRoleId("SVC_R1");
		rm.setRoleMember(roleMember);
		rm.setMemberType(type);
		return rm;
	}

	private static Map<String, String> params() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ssId", "SVC_S1");
		p.put("roleId", "SVC_R1");
		p.put("memberType", "P");
		return p;
	}

	/**
	 * Collects one column with a ";" after each value and sorts, so the result ignores row order.
	 * No rows give "".
	 */
	private static String users(List<? extends Map<String, String>> rows, String column) {
		List<String> values = new ArrayList<String>();
		for (Map<String, String> r : rows)
			values.add(r.get(column) + ";");
		Collections.sort(values);
		return String.join("", values);
	}

	@Test
	public void membersAndFourEyesRowsForAdminAndUser() throws Exception {
		roleMemberManagerService.addRoleMemberRelation(member("SVC_U2", "P"));
		roleMemberManagerService.addRoleMemberRelationEyes(member("SVC_U2", "P"));
		assertEquals("SVC_S1", roleMemberManagerService.selectById("SVC_R1", "SVC_U2").get(0).getSsId());
		assertEquals(1, roleMemberManagerService.selectByIdEyes("SVC_R1", "SVC_U2").size());
		// Only type-P members are listed, so SVC_D1 is absent, though getCount below includes it.
		assertEquals(Arrays.asList("SVC_U1", "SVC_U2"), roleMemberManagerService.getRoleMemberRelation(member(null, "P")));
		assertEquals(Arrays.asList("SVC_U2"), roleMemberManagerService.getRoleMemberRelationEyes(member(null, "P")));
		assertEquals("SVC_T", roleMemberManagerService.getRoleType("SVC_R1"));
		// Three members of any type: SVC_D1, SVC_U1 and SVC_U2. The single four-eyes row is
		// SVC_U2's.
		assertEquals(3, roleMemberManagerService.getCount("SVC_S1", "SVC_R1"));
		assertEquals(1, roleMemberManagerService.getCountEyes("SVC_S1", "SVC_R1"));

		as("admin", "admin", "zh_CN");
		assertEquals("SVC用户一;SVC用户二;", users(roleMemberManagerService.getRoleMemberRelation2(params()), "USERNAME"));
		assertEquals("SVC用户二;", users(roleMemberManagerService.getRoleMemberRelation2Eyes(params()), "USERNAME"));
		assertEquals("SVC_D1;SVC_U1;SVC_U2;", users(roleMemberManagerService.getRoleRelations(0, 10, "SVC_S1", "SVC_R1"), "ROLE_MEMBER"));
		assertEquals("总行;", users(roleMemberManagerService.getRoleRelationsEyes(0, 10, "SVC_S1", "SVC_R1"), "INST_NAME"));

		// 非 admin 只看到自己机构权限内的成员: SVC_U1 在 SVC_I1, SVC_U2 在总行
		as("SVC_U1", "user1", "zh_CN");
		assertEquals("SVC_U1;", users(roleMemberManagerService.getRoleMemberRelation2(params()), "USERID"));
		assertEquals("", users(roleMemberManagerService.getRoleMemberRelation2Eyes(params()), "USERID"));
		assertEquals("SVC_U1;", users(roleMemberManagerService.getRoleRelations(0, 10, "SVC_S1", "SVC_R1"), "ROLE_MEMBER"));
		assertTrue(roleMemberManagerService.getRoleRelations(0, 10, "SVC_S1", "SVC_NONE").isEmpty());

		assertEquals(1, roleMemberManagerService.insertAuditLog("ADD", member("SVC_U2", "P")));
		// The operator is the current user, and the object key combines role id and member as
		// key1=...;key2=....
		assertEquals("SVC_U1", jdbc.queryForObject("select OPER_USER from jes_audit_log where SS_ID='SVC_S1' and OPER_OBJECT_KEY='key1=SVC_R1;key2=SVC_U2'", String.class));
		assertEquals(1, roleMemberManagerService.deleteRoleMemberRelation(member("SVC_U2", "P")));
		// A second delete of the same member affects no rows.
		assertEquals(0, roleMemberManagerService.deleteRoleMemberRelation(member("SVC_U2", "P")));
		roleMemberManagerService.deleteRoleMemberByMember("SVC_U1");
		// Removing SVC_U1 from all roles leaves SVC_D1 as the only member.
		assertEquals(1, roleMemberManagerService.getCount("SVC_S1", "SVC_R1"));
		roleMemberManagerService.deleteRoleMember("SVC_R1");
		assertEquals(0, roleMemberManagerService.getCount("SVC_S1", "SVC_R1"));
	}

	@Test
	public void auditLogsPagedAndFilteredByDate() throws Exception {
		assertEquals(1, auditLogService.addAuditLog(log("UPDATE", "2024-03-10 23:00:00")));
		auditLogService.insertBatchAuditLog(Arrays.asList(log("ADD", "2024-03-09 10:00:00"), log("DELETE", "2024-03-11 00:00:00")));
		HashMap<String, String> cond = new HashMap<String, String>();
		cond.put("f.l.SS_ID:eq", "SVC_S1");
		assertEquals(3, auditLogService.getAuditLogCount(cond));
		List<AuditLog> page = auditLogService.getAuditLogList(0, 2, cond);
		// The list is newest first, so the 2024-03-11 DELETE leads, and the user's display name is
		// joined in.
		assertEquals("DELETE", page.get(0).getOperType());
		assertEquals("SVC用户一", page.get(0).getUserCname());
		assertEquals(2, page.size());

		// 截止日期 2024-03-10 包含当天
		cond.put("f.l.oper_date_time:lt", "2024-03-10");
		// getCurreDate moves the lt bound from 2024-03-10 to 2024-03-11. The 23:00 log on the 10th
		// is then counted with the one on the 9th, giving 2, while 2024-03-11 00:00:00 stays
		// excluded.
		auditLogService.getCurreDate(cond);
		assertEquals("2024-03-11", cond.get("f.l.oper_date_time:lt"));
		assertEquals(2, auditLogService.getAuditLogCount(cond));
		cond.put("f.l.SS_ID:eq", "SVC_NONE");
		assertEquals(0, auditLogService.getAuditLogCount(cond));
		assertTrue(auditLogService.getAuditLogList(0, 10, cond).isEmpty());
	}

	/**
	 * Every log is under SVC_S1 by SVC_U1, so the SS_ID filter matches all three.
	 */
	private static AuditLog log(String type, String time) {
		AuditLog l = new AuditLog();
		l.setSsId("SVC_S1");
		l.setOperType(type);
		l.setOperObject("roleMember");
		l.setOperUser("SVC_U1");
		l.setOperDateTime(time);
		return l;
	}
}
