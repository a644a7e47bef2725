/*
 * Handles what follows a successful login: the Login goes into the HTTP session and the per-thread
 * LoginManager, the user gets branch and admin-role data, an audit row is written, and the loginId
 * is set as a cookie. The BSYS_LOGIN_INDB flag (default "N") picks where online logins are
 * registered: rows in jes_login_reg, or the static in-memory set guarded by the class lock.
 * compareUserIsOnline checks whichever registry that same flag selects. Login and logoff audit
 * rows share the fields built by getAuditLogSelf and differ only in their message keys.
 */
package jes.subsystem.s;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.AuditLog;
import jes.pub.entity.Inst;
import jes.pub.entity.LoginReg;
import jes.pub.entity.User;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.LoginRegMapper;
import jes.utils.DateUtil;
import jes.utils.SSOHelper;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <strong>Title : </strong> LoginService.java<br>
 * <strong>Description : </strong><br>
 * 登录管理。登录信息缓存，操作日志记录。<br>
 */
@Service
public class LoginService {
	
	private static final Logger logger = Logger.getLogger(LoginService.class);
	
	@Autowired
	private LoginRegMapper loginRegMapper;
	@Autowired
	private AuditLogMapper auditLogMapper;
	@Autowired
	private InstMapper instMapper;
	
	/**
	 * Session attribute key under which doAfterLogin stores the Login object.
	 */
	public final static String SESSION_LOGIN_LOGIN = "SESSION_LOGIN_LOGIN";
	
	/** 缓存当前在线用户的loginId列表。**/
	private final static HashSet<String> allLoginId = new HashSet<String> ();
	/**
	 * Returns a copy so callers can iterate while other threads add or remove ids; the set itself
	 * is a plain HashSet guarded by the class lock.
	 */
	public static synchronized HashSet<String> getAllLoginId(){
		@SuppressWarnings("unchecked")
		HashSet<String> result = (HashSet<String>) allLoginId.clone();
		return result;
	}
	/**
	 * Only reflects logins when BSYS_LOGIN_INDB is not Y, because only that branch of doAfterLogin
	 * adds ids to the set.
	 */
	public static synchronized boolean hasLogin(String loginId) {
		return allLoginId.contains(loginId);
	}
	public static synchronized void addLoginId(String loginId) {
		allLoginId.add(loginId);
	}
	public static synchronized void removeLoginId(String loginId) {
		// Removing an id that is not in the set leaves it unchanged.
		try{allLoginId.remove(loginId);}catch(Exception e) {}
	}

	
	/**
	 * 处理登录成功后的信息<br>
	 */
	public void doAfterLogin(HttpServletRequest request, HttpServletResponse response, Login login) {
		// The Login is initialised from the request before it is published to the session and the
		// thread, so both hold the initialised object.
		login.initLogin(request);
		request.getSession().setAttribute(SESSION_LOGIN_LOGIN,login);
		// 线程设置，便于上下文信息共享
		LoginManager.setLogin(login); 
		// 处理用户信息
		User user = login.getUser();
		initUser(user);
		// A failed audit insert is swallowed so it never blocks the login.
		try{logOnAuditLog(user);}catch(Exception e){}
		
		// 以cookie的形式存入loginId
		SSOHelper.setCookie(response, new Cookie("loginId", login.getLoginId()));
		// In database mode the user's earlier registration rows are deleted before the new one is
		// inserted, so at most one row per user remains. Each step's failure is ignored on its
		// own.
		if(StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB","N"))) {
			try{loginRegMapper.deleteByUserId(login.getUserId());}catch(Exception e){}
			try{loginRegMapper.insertSelective(new LoginReg(login));}catch(Exception e){}
		}else {
			addLoginId(login.getLoginId());
		}
	}
	
	/**
	 * 审计日志处理。登录时用于共享AuditLog生成。<br>
	 */
	private AuditLog getAuditLogSelf(User user){
		// The object key and the operator are both the user id, and the subsystem is fixed to
		// "BSYS".
		AuditLog al=new AuditLog();
		al.setSsId("BSYS");
		al.setOperObject(MessagesSupport.getLoggerMessage("jes.subsystem.s.LoginService.OperObject", null));
		al.setOperObjectKey(user.getUserId());
		al.setOperDateTime(DateUtil.getNowTime());
		al.setOperUser(user.getUserId());
		return al;
	}
	/**<br>审计日志记录：用户登录时记录（登录对象与键，均为用户）**/
	public void logOnAuditLog(User user){
		AuditLog al=getAuditLogSelf(user);
		// Argument order (name, department, mobile) must match the placeholders of the message
		// pattern.
		Object[] args = {user.getUserCname(),user.getDepartId(),user.getMobile()}; 
		al.setOperType(MessagesSupport.getLoggerMessage("jes.subsystem.s.LoginService.OperTypeUserLogin", null));
		al.setOperContent(MessagesSupport.getLoggerMessage("jes.subsystem.s.LoginService.OperContentUserLogin", args));
		auditLogMapper.insert(al);
	}
	public void logOffAuditLog(User user){
		AuditLog al=getAuditLogSelf(user);
		Object[] args = {user.getUserCname(),user.getDepartId(),user.getMobile()}; 
		al.setOperType(MessagesSupport.getLoggerMessage("jes.subsystem.s.LoginService.OperTypeUserExit", null));
		// Logoff reuses the login content key, so the two rows differ only in operation type.
		al.setOperContent(MessagesSupport.getLoggerMessage("jes.subsystem.s.LoginService.OperContentUserLogin", args));
		auditLogMapper.insert(al);
	}
	
	/**
	 * 补充用户信息：总/分行、管理角色等<br>
	 */
	public void initUser(User user) {
		Inst inst = instMapper.selectByPrimaryKey(user.getInstId());
		// If the institution is not found, the headquarter flag keeps whatever value the User
		// already had.
		if(inst != null) {
			user.setHeadquarter("Y".equals(inst.getHeadquartersFlag()));
		}
		user.setTechAdminSs(loginRegMapper.getSsidByTechAdmin(user.getUserId()));
		user.setBusAdminSs(loginRegMapper.getSsidByBusAdmin(user.getUserId()));
	}
	
	public boolean compareUserIsOnline(String userId){
		boolean result = false;
		try{
			// In memory mode each loginId is split by Login.parseLoginId and element 0 is compared
			// with userId; the first match ends the scan.
			if(!StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB","N"))) {
				HashSet<String> logins = LoginService.getAllLoginId();
				Iterator<String> it = logins.iterator();
				while (it.hasNext()) {
					String loginId = it.next();
					String[] login = Login.parseLoginId(loginId);
					if (login[0].equals(userId)) {
						result = true;
						break;
					}
				}
				return result;
			}
			// Database mode: the user counts as online if any row has LOGIN_EXPIRY at or after the
			// current time string. Any exception is logged and the method returns false.
			String sql1 = "select * from jes_login_reg"+
					" where USER_ID=? and LOGIN_EXPIRY>='"+DateUtil.getNowTime()+"' " +
					"order by LOGIN_TIME desc";
			List<Map<String,Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql1,userId);
			if(list == null || list.size() == 0){
				result = false;
			}else{
				result = true;
			}
		}catch(Exception e){
			logger.error("查询在线用户失败！",e);
		}
		return result;
	}
	
}
