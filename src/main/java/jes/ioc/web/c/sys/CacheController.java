/*
 * Serves the cache refresh page and spreads a cache refresh across cluster nodes. The page handler
 * renders a template listing the cache entries of a subsystem. The ajax handler first refreshes
 * this node's caches through runtimeConfigure. It then calls the refreshCache.html endpoint on
 * every other running node that has an inner IP, and reports each node whose reply differs from
 * the success text. refreshCasheRemote is that endpoint: it refreshes locally and returns the same
 * success text, which the caller compares by equality.
 */
package jes.ioc.web.c.sys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.pub.entity.ClusterNode;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.dao.SubSystemMapper;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.RuntimeConfigure;
import jes.tools.Entry;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.UrlHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CacheController {
	private static final Logger logger = Logger.getLogger(CacheController.class);
	@Autowired
	private ClusterRegMapper clusterRegMapper;
	@Autowired
	private ClusterService clusterService;
	@Autowired
	private RuntimeConfigure runtimeConfigure;
	@Autowired
	private SubSystemMapper subSystemMapper;
	/**
	 * Used both as the remote endpoint's response body and as the marker that each node's reply is
	 * compared to, so changing it changes both sides at once.
	 */
	private String SUCCESS = "刷新成功";

	@RequestMapping(value = "refreshCache.do", params = { "f=*.C0101" })
	public String refreshCache(ModelMap model, @RequestParam("ssId") String ssId) {
		Map<String, Object> hm = new HashMap<String, Object>();
		// The subsystem's cache entries go to the template as cacheDescList along with ssId, and
		// the merged text is shown through the nojsp view.
		List<Entry<String, String>> cacheDescList = CacheUtil.getCacheDescBySsId(ssId);
		hm.put("cacheDescList", cacheDescList);
		hm.put("ssId", ssId);
		model.put("content", TextTemplateUtil.mergingByClassPath("vm/pub/refreshCache.vm", hm));
		return "nojsp";
	}

	/**
	 * 管理员进行缓存刷新，因为一个服务可能有多台服务器同时在用，所以需要将所有服务器的缓存都刷新了
	 * 
	 * @param ssId
	 *            系统ID
	 * @param datas
	 *            缓存数据
	 */
	@ResponseBody
	@RequestMapping(value = "refreshCache.ajax", params = { "f=*.C0101" })
	public String refreshCashe(@RequestParam("ssId") String ssId, @RequestBody List<String> datas,
			HttpServletRequest request) {
		logger.info(ssId + "系统缓存刷新开始....");
		StringBuffer errorInfo = new StringBuffer();
		// The stored procedure runs only when the config value is exactly Y. A failure there is
		// logged, and the cache refresh still goes on.
		if ("Y".equals(JesConfig.getConfigValue("JES_INST_AUTHORITY_REFERSH"))) {
			try {
				JdbcSupportDAO.getJdbcTemplate().execute("call P_jes_INST_AUTHORITY_REFERSH()");
			} catch (Exception e) {
				logger.error("物理化视图失败!!",e);
			}
		}
		// The BSYS row is stamped with the current full timestamp before any cache is refreshed,
		// whatever ssId is.
		subSystemMapper.updateSsExtBySsId("BSYS", DateUtil.getFullTimeStamp());
		runtimeConfigure.refreshCache(ssId, datas);
		List<ClusterNode> clusterNodes = clusterRegMapper.getAll();
		ClusterNode me = clusterService.whoAmI();
		for (ClusterNode clusterNode : clusterNodes) {
			// A node is called only if it has an inner IP, its status is RUNNING and it is not
			// this node. This node was already refreshed above.
			if (clusterNode.getInnerIp() != null && "RUNNING".equals(clusterNode.getStatus()) && !clusterService.isMe(me, clusterNode)) {
				// The scheme comes from this request. The port and web app name are joined
				// directly, so the web app name must carry its own leading slash. The data list
				// becomes one comma-delimited parameter, e.g. [a, b] gives data=a,b.
				String path = request.getScheme() + "://" + clusterNode.getInnerIp() + ":" + clusterNode.getPort()
						+ clusterNode.getWebAppName() + "/refreshCache.html?ssId=" + ssId + "&data=" + StringUtil.collectionToCommaDelimitedString(datas);
				// Any reply other than the exact success text, including an empty one, counts as a
				// failure and adds the node's name and inner IP as one line of the report.
				if (!SUCCESS.equals(UrlHelper.getUrlContent(path))) {
					errorInfo.append(clusterNode.getServerName() + "[" + clusterNode.getInnerIp() + "]\n");
				}
			} else {
				// Skipped nodes are only logged and never make the result a failure. This node is
				// left out of the log.
				if (!clusterService.isMe(me, clusterNode)) {
					logger.warn(clusterNode.getServerName() + "[" + clusterNode.getHost() + ";" + clusterNode.getStorePath() + "] 没有刷新缓存. InnerIp:"
							+ clusterNode.getInnerIp() + ",Status:" + clusterNode.getStatus());
				}
			}
		}
		logger.info(ssId + "系统缓存刷新结束......");
		// The success text is returned only when no called node failed; otherwise the body lists
		// the failed nodes.
		if (errorInfo.length() == 0) {
			return SUCCESS;
		} else {
			logger.warn(errorInfo.toString(), null);
			return errorInfo.toString();
		}
	}

	/**
	 * 远程接口 管理员进行缓存刷新
	 */
	@RequestMapping("refreshCache.html")
	@ResponseBody
	public String refreshCasheRemote(@RequestParam("ssId") String ssId, @RequestParam("data") List<String> datas) {
		logger.info("远程刷新缓存开始...");
		// Refreshes only this node and does not call other nodes, so a remote call never fans out
		// again. Spring splits the comma-delimited data parameter into the list.
		runtimeConfigure.refreshCache(ssId, datas);
		logger.info("远程刷新缓存结束...");
		return SUCCESS;
	}
}
