/*
 * Keeps each node's caches in step in a multi-node deployment, using a version string stored in
 * the ssExt field of the BSYS subsystem row. At startup, init records the database value in
 * myAppCacheVersion. Each run compares the current database value with the recorded one. When they
 * differ, it rebuilds access control, the login cache and the system config, and records the new
 * version.
 */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import jes.pub.entity.SubSystem;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.Login;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.dao.SubSystemMapper;
import jes.utils.CacheUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 多机部署时同步各节点缓存
 * 
 * RuntimeConfigure
 */
@Service
public class RuntimeConfigure extends jes.pub.runtime.Runnable {
    private static final Logger logger = Logger.getLogger(RuntimeConfigure.class);

    @Autowired
    private AccessControlService accessControlService;

    @Autowired
    private SystemConfigDAO systemConfigDAO;

    @Autowired
    private SubSystemMapper subSystemMapper;

    public RuntimeConfigure() {
    }

    @PostConstruct
    public void init() {
        // A failure to read the version is only logged, so bean creation still succeeds and
        // myAppCacheVersion stays null.
        logger.info(JesContextLoaderListener.getWebAppName());
        try {
            this.initAppCacheVersion();
        } catch (Exception e) {
            logger.error("init()", e);
        }
    }

    /**
     * datas must be non-null; an empty list clears no named caches. Only ssId "BSYS" triggers the
     * full rebuild.
     */
    public void refreshCache(String ssId, List<String> datas) {
        if ("BSYS".equals(ssId)) {
            accessControlService.init();
            Login.clearBCache();//各节点本机重建登录缓存
            systemConfigDAO.initJesConfig();
            // Re-reading the version last stops the next run from seeing the same difference and
            // rebuilding again.
            this.initAppCacheVersion();
        }

        for (String name : datas) {
            CacheUtil.clearCache(name);
        }
    }

    /**
     * 系统版本变更更新缓存
     */
    @Override
    public void run(String taskConfig) {
        String version = myAppCacheVersion;
        String dbVersion = this.getDbCacheVersion();
        // A missing BSYS row gives null, and a blank version never triggers a refresh.
        if (StringUtil.isNotBlank(dbVersion) && !dbVersion.equals(version)) {
            //有节点刷新了版本
            this.refreshCache("BSYS", new ArrayList<String>());
        }
    }

    private void initAppCacheVersion() {
        myAppCacheVersion = this.getDbCacheVersion();
    }

    private String getDbCacheVersion() {
        SubSystem subSystem = this.subSystemMapper.selectByPrimaryKey("BSYS");
        if (subSystem != null) {
            return subSystem.getSsExt();
        }

        return null;
    }


    /**
     * 当前系统的缓存版本ExtString
     */
    private String myAppCacheVersion = null;
}
