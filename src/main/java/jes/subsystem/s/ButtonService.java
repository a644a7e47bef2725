/*
 * Resolves a page button's configuration, looked up by subsystem ID and button ID, into a
 * ButtonModel whose filter result decides whether the current user may see the button. The config
 * row is fetched through CacheUtil under the JES_BUTTON_CONFIG cache name, which init registers at
 * startup. The per-user model is then built through the login's attribute store by running the
 * environment, admin, role and authority checks in that order. The first check that fails returns
 * the model at once.
 */
package jes.subsystem.s;

import java.util.List;

import javax.annotation.PostConstruct;

import jes.pub.entity.ButtonConfig;
import jes.pub.entity.ButtonConfigKey;
import jes.pub.model.ButtonModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.ButtonConfigMapper;
import jes.tools.Entry;
import jes.tools.ObjectBuilder;
import jes.utils.BeanUtil;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理页面按钮配置信息
 */
@Service
public class ButtonService {

	private static final Logger logger = Logger.getLogger(ButtonService.class);

	private static final String JES_BUTTON_CONFIG = "JES_BUTTON_CONFIG";

	/**
	 * Marker for a missing or unreadable row. getButtonByKey compares against it by identity, so
	 * it must stay one shared instance.
	 */
	private static final ButtonConfig NULL_CONFIG = new ButtonConfig();

	@Autowired
	private ButtonConfigMapper buttonConfigMapper;
		
	@Autowired
	private AuthorityService authorityService;

	@PostConstruct
	public void init(){
		CacheUtil.registerCache(JES_BUTTON_CONFIG,"按钮配置信息","BSYS");
	}

	/**
	 * 通过子系统ID与按钮ID得到按钮信息
	 * @param ssId 子系统ID
	 * @param id 按钮ID
	 * @return 按钮配置
	 */
	public ButtonModel getButtonByKey(final String ssId,final String id){
		// The cache key joins ssId and id. The builder returns NULL_CONFIG when the select finds
		// nothing or throws, so a missing button yields a non-null marker.
		ButtonConfig buttonConfig = (ButtonConfig) CacheUtil.getCacheValue(JES_BUTTON_CONFIG, 
				StringUtil.safeJoin(ssId, id), new ObjectBuilder() {
					@Override
					public Object getObject() {
						ButtonConfig orignal = null;
						try{
							orignal = buttonConfigMapper.selectByPrimaryKey(new ButtonConfigKey(ssId, id));
						}catch (Exception e) {
							logger.error("ButtonService.getButtonByKey - SQL 执行出错", e);
						}
						return orignal == null ? NULL_CONFIG : orignal;
					}
				});
				
		// A missing config gives an empty ButtonModel and skips every filter check below.
		if(buttonConfig == NULL_CONFIG){
			logger.warn("getButtonByKey(String, String)==null - ssId="+ssId+", id="+id);
			return new ButtonModel();
		}
		
		// The model is obtained per login under a key made of the cache name, ssId and id, so the
		// filter outcome depends on the current user.
		ButtonModel buttonModel = (ButtonModel) LoginManager.getLogin().getAttribute(
				StringUtil.safeJoin(JES_BUTTON_CONFIG,ssId, id),
				new ObjectBuilder() {
					
					@Override
					public Object getObject() {
						ButtonModel buttonModel = new ButtonModel();
						// All config properties are copied first; the checks below then change
						// only the filter result.
						BeanUtil.copyProperties(buttonConfig, buttonModel);
						
						//判断按钮是否在该环境下可用
						if(!"ALL".equals(buttonConfig.getEnvTypeFilter()) && //非全环境可操作
								!StringUtil.isEmpty(buttonConfig.getEnvTypeFilter()) &&
								!buttonConfig.getEnvTypeFilter().equals(JesConfig.getConfigValue("JES_ENV_TYPE"))){//非当前环境操作
							// An empty filter or ALL passes in any environment; any other value
							// must equal JES_ENV_TYPE, e.g. a filter of PROD with a config value
							// of TEST hides the button.
							buttonModel.setFilterResult(false);
							return buttonModel;
						}
						
						//判断是否有管理员权限
						if(!StringUtil.isEmpty(buttonConfig.getSysAdminFilter()) && 
								!"N".equals(buttonConfig.getSysAdminFilter())){
							// Y hides the button from everyone; any other value except empty or N
							// hides it only from a business admin of ssId.
							if("Y".equals(buttonConfig.getSysAdminFilter()) ||
									LoginManager.getLogin().getUser().isBusAdminSs(ssId)){
								//配置Y或者是该子系统管理员,按钮不可见
								buttonModel.setFilterResult(false);
								return buttonModel;
							}
						}
				
						//通过权限过滤信息，判断身份信息
						if(!StringUtil.isEmpty(buttonConfig.getRoleFilter())){
							List<Entry<String, String>> roleIdAndName =	
									authorityService.getAllRoleIdByUserId(LoginManager.getLogin().getUserId(),ssId);
							// Passes when any role ID of the user in ssId equals the role filter
							// exactly; this is the only place where the filter result is set to
							// true.
							boolean r = false;
							for(Entry<String, String> e : roleIdAndName){
								if(e.getKey().equals(buttonConfig.getRoleFilter())){
									r = true;
								}
							}
							buttonModel.setFilterResult(r);
							if(!r){
								return buttonModel;
							}
						}
									
						//根据权限配置过滤按钮
						if("Y".equals(buttonConfig.getAuthFilerFlag()) && 
								!authorityService.checkAuth(ssId, LoginManager.getLogin().getUserId(), 
										"BUTTON_FUNC", 
										buttonConfig.getButtonFId())){
							// With the authority flag Y, the user also needs BUTTON_FUNC authority
							// on the button's function ID.
							buttonModel.setFilterResult(false);
							return buttonModel;
						}
						
						return buttonModel;
					}
				}
				);
		return buttonModel;
	}
	
}
