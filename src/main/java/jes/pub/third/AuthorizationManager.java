package jes.pub.third;

import jes.tools.AuthorizationData;

/**
 * 
 * jes系统的toke管理接口，接受前端传过来的authToken值，验证并获取其中的用户信息等	
 */
public interface AuthorizationManager {

	/**
	 * 获得登陆信息；
	 */
	LoginInfo checkAuth(AuthorizationData authorizationData);

}
