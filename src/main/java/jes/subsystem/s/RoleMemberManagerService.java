/*
 * Passes role-member operations through to RoleMemberMapper. Most methods come in pairs, where the
 * Eyes variant calls the mapper's statement of the same name ending in Eyes. The
 * getRoleMemberRelation2 methods add the current user id and use the full query for the user
 * "admin" and the ByAuth query for everyone else. Paged listings and counts build the same
 * RoleMember filter from a role id and a subsystem id. insertAuditLog records a role-member
 * operation in the audit log through AuditLogMapper.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.AuditLog;
import jes.pub.entity.RoleMember;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.RoleMemberMapper;
import jes.utils.DateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色成员信息 服务层
 *  
 */
@Service
public class RoleMemberManagerService {
	
	@Autowired
	private RoleMemberMapper roleMemberMapper;
	@Autowired
	private AuditLogMapper auditLogMapper;
	
	/**
	 * 添加角色成员信息
	 * @param rm 角色成员信息
	 */
	public void addRoleMemberRelation(RoleMember rm) {
		roleMemberMapper.insertSelective(rm);
	}
	
	public void addRoleMemberRelationEyes(RoleMember rm) {
		roleMemberMapper.insertSelectiveEyes(rm);
	}
	
	/**
	 * 根据角色id和角色成员查询角色成员信息
	 * @param roleId
	 * @param roleMember
	 * @return 角色成员信息
	 */
	public List<RoleMember> selectByIdEyes(String roleId, String roleMember) {
		// Passes roleId and roleMember as named parameters and returns a list rather than a single
		// row.
		Map<String, String> params = new HashMap<String, String>();
		params.put("roleId", roleId);
		params.put("roleMember", roleMember);
		return this.roleMemberMapper.selectByPrimaryKeyEyes(params );
	}
	
	/**
	 * 根据角色id和角色成员查询角色成员信息
	 * @param roleId
	 * @param roleMember
	 * @return 角色成员信息
	 */
	public List<RoleMember> selectById(String roleId, String roleMember) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roleId", roleId);
		params.put("roleMember", roleMember);
		return this.roleMemberMapper.selectByPrimaryKey(params );
	}
	
	/**
	 * 获取角色成员关联信息
	 * @param rm 角色成员信息
	 * @return 角色成员关联信息
	 */
	public List<String> getRoleMemberRelation(RoleMember rm) {		
		return roleMemberMapper.getRoleMemberRelation(rm);
	}
	
	public List<String> getRoleMemberRelationEyes(RoleMember rm) {		
		return roleMemberMapper.getRoleMemberRelationEyes(rm);
	}
	
	/**
	 * 如果admin就查询全部，否则根据权限查询
	 * @param params 查询条件
	 * @return 角色联系信息
	 */
	public List<Map<String, String>> getRoleMemberRelation2(Map<String, String> params) {
		// Overwrites userId in the caller's map, so the map must be mutable. Only the exact user
		// id "admin" gets the unrestricted query.
		params.put("userId", LoginManager.getUserId());
		if("admin".equals(LoginManager.getUserId())){
			return roleMemberMapper.getRoleMemberRelation2(params);
		}
		return roleMemberMapper.getRoleMemberRelation2ByAuth(params);
	}
	
	public List<Map<String, String>> getRoleMemberRelation2Eyes(Map<String, String> params) {
		params.put("userId", LoginManager.getUserId());
		// Same admin-or-ByAuth choice as getRoleMemberRelation2, using the Eyes statements.
		if("admin".equals(LoginManager.getUserId())){
			return roleMemberMapper.getRoleMemberRelation2Eyes(params);
		}
		return roleMemberMapper.getRoleMemberRelation2ByAuthEyes(params);
	}
	
	/**
	 * 删除角色联系信息
	 * @param rm 角色联系信息
	 */
	public int deleteRoleMemberRelation(RoleMember rm) {
		return roleMemberMapper.deleteRoleMemberRelation(rm);
	}
	
	/**
	 * 根据角色代码删除角色联系信息
	 * @param roleId
	 */
	public void deleteRoleMember(String roleId){
		roleMemberMapper.deleteRoleMember(roleId);
	}
	
	/**
	 * 根据成员删除角色成员关系
	 * @param userId
	 */
	public void deleteRoleMemberByMember(String userId) {
		roleMemberMapper.deleteRoleMemberByMember(userId);
	}
	
	/**
	 * 获取角色类型
	 * @param roleId
	 * @return
	 */
	public String getRoleType(String roleId) {
		return roleMemberMapper.getRoleType(roleId);
	}
	
	public List<HashMap<String, String>> getRoleRelations(int start, int limit, String sysId, String roleId){
		// sysId is stored as ssId on the filter. start and limit become RowBounds for paging.
		RoleMember rm=new RoleMember();
		rm.setRoleId(roleId);
		rm.setSsId(sysId);
		return roleMemberMapper.getRoleRelations(new RowBounds(start, limit), rm);
	}
	
	public List<HashMap<String, String>> getRoleRelationsEyes(int start, int limit, String sysId, String roleId){
		RoleMember rm=new RoleMember();
		rm.setRoleId(roleId);
		rm.setSsId(sysId);
		return roleMemberMapper.getRoleRelationsEyes(new RowBounds(start, limit), rm);
	}
	
	/**
	 * Uses the same filter as getRoleRelations, so it gives the total for that paged list.
	 */
	public int getCount(String sysId, String roleId){
		RoleMember rm=new RoleMember();
		rm.setRoleId(roleId);
		rm.setSsId(sysId);
		return roleMemberMapper.getCount(rm);
	}
	
	public int getCountEyes(String sysId, String roleId){
		RoleMember rm=new RoleMember();
		rm.setRoleId(roleId);
		rm.setSsId(sysId);
		return roleMemberMapper.getCountEyes(rm);
	}
	/**
	 * 记录审计日志
	 * @param operTypr 操作类型
	 * @param rm  角色联系信息
	 * @return Integer 改动行数
	 */
	public int insertAuditLog(String operTypr,RoleMember rm){
		AuditLog auditLog = new AuditLog();
		auditLog.setSsId(rm.getSsId());
		auditLog.setOperType(operTypr);
		auditLog.setOperObject("roleMember");
		// The object key combines role and member, for example role R1 and member u1 give
		// "key1=R1;key2=u1". The content stays null, and the operating user comes from the current
		// login.
		auditLog.setOperObjectKey("key1="+rm.getRoleId()+";key2="+rm.getRoleMember());
		auditLog.setOperContent(null);
		auditLog.setOperUser(LoginManager.getLogin().getUserId());
		auditLog.setOperDateTime(DateUtil.getNowTime());
		return auditLogMapper.insertSelective(auditLog);
	}
	
}
