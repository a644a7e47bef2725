/*
 * Accepts a login when the user id in the authorization data matches a user record fetched by
 * primary key, and otherwise rejects it with a not-registered message; the password in the data is
 * never looked at.
 */
package jes.ioc.s.bsys;

import jes.pub.entity.User;
import jes.pub.third.AuthorizationManager;
import jes.pub.third.LoginInfo;
import jes.subsystem.dao.UserMapper;
import jes.tools.AuthorizationData;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NpAuthorizationManager implements AuthorizationManager {

	@SuppressWarnings("unused")
	private static final Logger logger = Logger
			.getLogger(NpAuthorizationManager.class);

	@Autowired
	private UserMapper userMapper;

	@Override
	public LoginInfo checkAuth(AuthorizationData ad) {
		User user = userMapper.selectByPrimaryKey(ad.getUserId());
		if (user == null)
			return new LoginInfo(false, "您在本系统中尚未注册,请与系统管理员联系。");

		return new LoginInfo(true);
	}

}
