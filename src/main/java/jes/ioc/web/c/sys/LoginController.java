/*
 * Spring MVC handlers for the login, logout and main pages. login checks credentials through the
 * injected AuthorizationManager, then requires the user to exist through UserMapper before handing
 * a Login to LoginService.doAfterLogin. logout and main read the current login back through
 * LoginManager.getLogin, and main redirects to login.do when nobody is logged in. Pages are
 * rendered by merging a classpath template into the model's content entry and returning the view
 * name nojsp.
 */
package jes.ioc.web.c.sys;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.User;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.third.AuthorizationManager;
import jes.pub.third.LoginInfo;
import jes.subsystem.dao.UserMapper;
import jes.subsystem.s.LoginService;
import jes.subsystem.s.SsMenuService;
import jes.subsystem.s.SubSystemService;
import jes.tools.AuthorizationData;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 登录, 退出, 主页.
 */
@Controller
public class LoginController {
	private static final Logger logger = Logger.getLogger(LoginController.class);

	/** Spring XML 中配置的认证方式. */
	@Autowired
	@Qualifier("authorizationManager")
	private AuthorizationManager authorizationManager;
	@Autowired
	private UserMapper userMapper;
	@Autowired
	private LoginService loginService;
	@Autowired
	private SubSystemService subSystemService;
	@Autowired
	private SsMenuService ssMenuService;

	/**
	 * 无用户名时显示登录页; 认证成功后登记登录信息并转到主页, 失败时显示认证信息.
	 */
	@RequestMapping("login.do")
	public String login(@RequestParam(value = "userId", required = false) String userId,
			@RequestParam(value = "password", required = false) String password,
			HttpServletRequest request, HttpServletResponse response, ModelMap model) {
		// Holds the template values; on a first visit with no userId it stays empty, so the login
		// template gets no userId or message.
		Map<String, Object> m = new HashMap<String, Object>();
		if (userId != null) {
			AuthorizationData ad = new AuthorizationData();
			ad.setUserId(userId);
			ad.setPassword(password);
			ad.setClientIp(request.getRemoteAddr());
			ad.setRequest(request);
			LoginInfo info = authorizationManager.checkAuth(ad);
			// The user row is read only after authentication succeeds. An authenticated id with no
			// row becomes a failure carrying a message, so doAfterLogin never receives a null
			// user.
			User user = info.isSuccess() ? userMapper.selectByPrimaryKey(userId) : null;
			if (info.isSuccess() && user == null) {
				logger.warn("用户在jes_user中不存在:" + userId);
				info = new LoginInfo(false, "用户不存在");
			}
			if (info.isSuccess()) {
				Login login = new Login();
				login.setUser(user);
				login.setLogined(true);
				loginService.doAfterLogin(request, response, login);
				logger.info("登录成功:" + userId);
				// On success the view name comes from ad.getFowardUrl rather than a fixed
				// redirect.
				return ad.getFowardUrl();
			}
			// On failure the entered userId is echoed back for the form, and the password is not
			// put in the model.
			m.put("userId", userId);
			m.put("message", info.getMessage());
		}
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/pub/login.vm", m));
		return "nojsp";
	}

	@RequestMapping("logout.do")
	public String logout(HttpServletRequest request) {
		// The login is audited and logged off only when one is active; the session is invalidated
		// in every case before redirecting to the login page.
		Login login = LoginManager.getLogin();
		if (login.isLogined()) {
			loginService.logOffAuditLog(login.getUser());
			login.logoff();
		}
		request.getSession().invalidate();
		return "redirect:login.do";
	}

	/**
	 * 主页: 用户的子系统及平台(BSYS)菜单.
	 */
	@RequestMapping("main.do")
	public String main(ModelMap model) {
		Login login = LoginManager.getLogin();
		if (!login.isLogined()) {
			return "redirect:login.do";
		}
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("user", login.getUser());
		m.put("subsystems", subSystemService.getMySubsystemList());
		// The platform menu tree is built for BSYS from the login's outer URL.
		m.put("menus", ssMenuService.allTree(login.getBsysOuterUrl(), "BSYS"));
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/pub/main.vm", m));
		return "nojsp";
	}
}
