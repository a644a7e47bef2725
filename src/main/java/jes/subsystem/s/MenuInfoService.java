/*
 * Reads menu definitions through MenuInfoMapper and builds the URL used to open a menu.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.MenuInfo;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.MenuInfoMapper;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MenuInfoService {
	
	@Autowired
	private MenuInfoMapper menuInfoMapper;
	
	/**
	 * 获取子系统的全部功能菜单
	 */
	public List<MenuInfo> allMenuBySsId(String ssId){
		return menuInfoMapper.selectBySsId(ssId);
	}
	
	public List<HashMap<String,String>> menuList(int start,int limit,Map<String, String> conditionMap){
		// start is a row offset and limit a row count; start 20 with limit 10 returns rows 21 to
		// 30.
		return menuInfoMapper.menuPage(new RowBounds(start, limit),conditionMap);
	}
	
	public String getSsoUrl(String menuUrl){
		// In database login mode, appends the current thread's loginId as a query parameter, for
		// example "a.jsp?x=1" becomes "a.jsp?x=1&loginId=…". This needs a Login on the thread.
		// Otherwise the URL is returned unchanged.
		if(StringUtil.isY(JesConfig.getConfigValue("BSYS_LOGIN_INDB","N"))){
			Login login = LoginManager.getLogin();
			String loginid = login.getLoginId();
			StringBuffer goalurl = new StringBuffer(menuUrl);
			if(menuUrl.contains("?")){
				goalurl.append("&loginId=").append(loginid);
			}else{
				goalurl.append("?loginId=").append(loginid);
			}
			return goalurl.toString();
		}else{
			return menuUrl;
		}
	}

}
