/*
 * Provides the message entries for one subsystem and message type as a map keyed by message key.
 * init registers a named cache region once the bean is constructed. getInternationalMap asks
 * CacheUtil for the entry and supplies an ObjectBuilder that loads it from the mapper when it is
 * needed.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.pub.entity.InternationalMsg;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.subsystem.dao.InternationalMsgMapper;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InternationalService {
	
	private static final Logger logger = Logger.getLogger(InternationalService.class);
	private static final String JES_INTERNATIONAL_MSG = "JES_INTERNATIONAL_MSG";
	@PostConstruct
	public void init(){
		CacheUtil.registerCache(JES_INTERNATIONAL_MSG, "国际化配置", "BSYS");
	}
	
	@Autowired
	private InternationalMsgMapper internationalMsgMapper;
	
	public Map<String , InternationalMsg> getInternationalMap(final String ssId,final String internationalType){
		@SuppressWarnings("unchecked")
		Map<String , InternationalMsg> result = (Map<String,InternationalMsg>) CacheUtil.getCacheValue(JES_INTERNATIONAL_MSG, ssId+"_"+internationalType, new ObjectBuilder() {
			@Override
			public Map<String , InternationalMsg> getObject() {
				Map<String , InternationalMsg> msgMap = new HashMap<>();
				try {
					// If the query fails, the error is logged and an empty map is returned; in the
					// dev environment the exception is rethrown wrapped in JesDebugException.
					List<InternationalMsg> internationalMsgs = internationalMsgMapper.getInternationalMsgByType(internationalType, ssId);
					for(InternationalMsg i : internationalMsgs){
						// When two rows share a message key, the later row overwrites the earlier
						// one.
						msgMap.put(i.getMessageKey(), i);
					}
				} catch (Exception e) {
					logger.error("数据查询失败!!", e);
					if(JesConfig.isDevEnv()){
						throw new JesDebugException(e);
					}
				}	
				return msgMap;
			}
		});
		return result;
	}
}
