/*
 * Authenticates a user against the platform's own user table and saves first-login state.
 * jesOriginalCheck looks the user up through UserMapper, then passwordMatches decrypts the stored
 * password with EncryptUtil and compares it with the typed one. Only when both steps pass is the
 * returned Login filled in and marked as logged in.
 */
package jes.subsystem.s;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import jes.pub.entity.User;
import jes.pub.runtime.Login;
import jes.subsystem.dao.UserMapper;
import jes.tools.AuthorizationData;
import jes.utils.EncryptUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户服务: 平台自身的用户/密码检查, 用户状态更新
 */
@Service
public class UserService {
	private static final Logger logger = Logger.getLogger(UserService.class);

	@Autowired
	private UserMapper userMapper;

	/**
	 * 平台自身的身份验证: 用户须在 jes_user 中存在, 且输入的密码与存储的密码一致.
	 * jes_user.PASSWORD 以平台加密器(EncryptUtil)加密存储, 比较时解密存储值.
	 * 
	 * @return 验证通过时为已登录(isLogined)并带有用户信息的Login, 否则为未登录的Login
	 */
	public Login jesOriginalCheck(AuthorizationData ad) {
		Login login = new Login();
		// A blank user ID or an empty password returns the fresh, not-logged-in Login without
		// touching the database.
		if (ad == null || StringUtil.isBlank(ad.getUserId()) || StringUtil.isEmpty(ad.getPassword())) {
			return login;
		}
		String userId = ad.getUserId();
		User user = userMapper.selectByPrimaryKey(userId);
		if (user == null) {
			logger.warn("用户在jes_user中不存在:" + userId);
			return login;
		}
		if (!passwordMatches(ad.getPassword(), user.getPassword())) {
			logger.warn("用户密码错误:" + userId);
			return login;
		}
		login.setUser(user);
		login.setUserId(user.getUserId());
		login.setInstId(user.getInstId());
		login.setLogined(true);
		return login;
	}

	/**
	 * 保存用户的首次登录标志和密码错误次数
	 */
	public void updateIsFirstLogin(User user) {
		userMapper.updateIsFirstLogin(user);
	}

	private static boolean passwordMatches(String typed, String stored) {
		if (StringUtil.isEmpty(stored)) {
			return false;
		}
		String decrypted = EncryptUtil.decrypt(stored);
		if (decrypted == null) {
			return false;
		}
		// MessageDigest.isEqual compares all bytes no matter where they first differ, so the time
		// taken does not depend on how many leading characters match.
		return MessageDigest.isEqual(typed.getBytes(StandardCharsets.UTF_8),
				decrypted.getBytes(StandardCharsets.UTF_8));
	}
}
