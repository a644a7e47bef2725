/*
 * Exposes two log queries: online execution log entries for one thread, optionally narrowed to a
 * log time, and dependency check results for a business item on a data date.
 */
package jes.ioc.web.c.subsystems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jes.pub.entity.OnlineLog;
import jes.subsystem.s.DependService;
import jes.subsystem.s.OnlineLogService;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OnlineLogController {
	
	@Autowired
	private OnlineLogService onlineLogService;
	@Autowired
	private DependService dependService;
	
	@RequestMapping("onlineLog.ajax")
	@ResponseBody
	public List<OnlineLog> getOnlineLog(@RequestParam("winType") String winType,
			@RequestParam("logTime") String logTime,@RequestParam("threadId") String threadId){
		OnlineLog on=new OnlineLog();
		on.setThreadId(threadId);
		List<OnlineLog> onlinLog=new ArrayList<OnlineLog>();
		HashMap<String, String> result=new HashMap<String,String>();
		// For winType "hand" logTime is cleared, so the whole thread log is returned whatever
		// logTime was sent.
		if("hand".equals(winType)){//执行
			logTime="";
		}
		// An empty logTime selects the unfiltered query; otherwise the time is set on the query
		// object and the time-filtered query runs.
		if(StringUtil.isEmpty(logTime)){
			onlinLog=onlineLogService.getonlineLogList(on);
		}else{
			on.setLogTime(logTime);
			result.remove("logTime");
			result.put("logTime", logTime);
			onlinLog=onlineLogService.getonlineLogListByLogTime(on);
		}
		return onlinLog;
	}
	
	@ResponseBody
	@RequestMapping("checkDependLog.ajax")
	public List<DependService.DependResult> getOnlineLog(
			@RequestParam("ssId") String ssId,
			@RequestParam("busId") String busId,
			@RequestParam("forWhat") String forWhat,
			@RequestParam("dataDate") String dataDate,
			@RequestParam(value="checkTime",defaultValue="") String checkTime){
		// The service takes busId, dataDate, ssId, forWhat in that order, which differs from the
		// order of the request parameters.
		return dependService.getCheckDependInfo(busId, dataDate, ssId, forWhat);
	}
}
