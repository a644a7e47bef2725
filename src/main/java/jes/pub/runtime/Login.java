/*
 * Holds one user's login state: the user, current institution, server and client addresses, locale
 * and a lazily built login id. It also keeps two caches. One is a per-instance attribute map that
 * logoff empties. The other is a static cache shared by every instance, reached only through
 * synchronized static methods. Deprecated helpers fill the shared cache with institution maps and
 * parent-to-child summary relations. User settings live in the jes_user_context table and are
 * mirrored in the attribute map when BSYS_LOGIN_INDB is "N". For work on another thread, a trimmed
 * copy carrying a thread id is made.
 */
package jes.pub.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import jes.pub.entity.Inst;
import jes.pub.entity.User;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.LoggerMap;
import jes.tools.ObjectBuilder;
import jes.tools.ParentChildSummary;
import jes.utils.EncryptUtil;
import jes.utils.SSOHelper;
import jes.utils.StringUtil;
import jes.utils.third.DESEncrypter;

import org.apache.log4j.Logger;

public class Login implements Serializable {
    
    private static Logger logger = Logger.getLogger(Login.class.getName());

    private static final long serialVersionUID = 7860035441346513062L;

    //可缓存B池的几个公用KEY
    public static final String INST_AUTHORITY = "INST_AUTHORITY";

    public static final String INST_MAP = "INST_MAP";

    public static final String INST_BY_NAME_MAP = "INST_BY_NAME_MAP";

    public static final String CACHE_VERSION = "CACHE_VERSION";

    /**
     * Ends with a tab and has a summary type id appended. clearBCacheLikeKey with this prefix
     * therefore drops the lists of every type at once.
     */
    public static final String INST_SUMMARY_LIST = "INST_SUMMARY_LIST\t";

    public static final String INST_CHILD_SUMMARY_MAP = "INST_CHILD_SUMMARY_LIST\t";

    public static final String MENU_CACHE = "MENU_CACHE\t";
    
    /* 当前用户最后选择的机构 */
    public static final String LAST_SELECTED_INSTANCE = "LAST_SELECTED_INSTANCE";

    public static final String FID4YOU = "FID4YOU";

    /**
     * 用于存储用户配置信息的key
     */
    public static final String JES_USER_CONTEXT = "JES_USER_CONTEXT";

    @Override
    public String toString() {
        // pUrl is a Pattern, so its regex text is printed. protocol, localeLanguage and the
        // attributes are left out.
        return "Login [user=" + user + ", instId=" + instId + ", logined=" + logined + ", serverIp=" + serverIp
                + ", serverPort=" + serverPort + ", bsysServerPort=" + bsysServerPort + ", clientIp=" + clientIp
                + ", loginId=" + loginId + ", userId=" + userId + ", pUrl=" + pUrl + ", bsysOuterUrl=" + bsysOuterUrl
                + "]";
    }

    private User user = null; // 当前登陆用户

    private String instId; // 当前机构

    private boolean logined = false;

    private String protocol; // 请求协议

    private String serverIp; // 主机IP地址

    private String serverPort; // 主机Port地址

    private String bsysServerPort; // 部署项目所要使用的Port

    private String clientIp; // 用户IP地址

    private String loginId; // 由用户编号、用户IP和时间加密得到的登陆标识

    private String userId; // 设置用户编号，因为有可能没有User实例，但是希望能够存储userId，所以专门设计用于存储的变量

    /**
     * Defaults to "zh", so a fresh instance answers true to isZhLanguage.
     */
    private String localeLanguage = "zh";
    private String logOut;

    public String getLogOut() {
        return logOut;
    }

    public void setLogOut(String logOut) {
        this.logOut = logOut;
    }

    public String getLocaleLanguage() {
        return localeLanguage;
    }

    /**
     * Substring test, so "en_US" or "en" counts as English, while a blank value never does.
     */
    public boolean isEnLanguage() {
        //以en语言作为例外条件(兼容国际化)

        return StringUtil.isNotBlank(localeLanguage) && localeLanguage.indexOf("en") >= 0;
    }

    public boolean isZhLanguage() {
        // A blank or null language counts as Chinese.
        return StringUtil.isBlank(localeLanguage) || localeLanguage.indexOf("zh") >= 0;
    }

    public void setLocaleLanguage(String localeLanguage) {
        // Any value containing "en" is reduced to "en", e.g. "en_GB" becomes "en". Other values,
        // null included, are stored unchanged.
        if (StringUtil.isNotBlank(localeLanguage) && localeLanguage.indexOf("en") >= 0) {
            localeLanguage = "en";
        }

        this.localeLanguage = localeLanguage;
    }

    public Login() {
    }

    /**
     * Per-login cache for values such as institution authority and user context. logoff and
     * clearAttributes empty it.
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * Shared across all Login instances and threads. Reads and writes go through the synchronized
     * static methods, which lock on the class.
     */
    private static Map<String, Object> jesBCache = new HashMap<String, Object>();

    private static Object tryImmuttable(Object o) {
        //TODO 需要使 o 不能被修改
        return o;
    }

    //全变量缓存专用
    public void setAttribute(String key, Object attributeValue) {

        attributeValue = tryImmuttable(attributeValue);
        attributes.put(key, attributeValue);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }
    /**
     * Lazy lookup: the builder runs only when the key is absent or maps to null. A builder that
     * returns null is stored as null and runs again on the next call.
     */
    public Object getAttribute(String key, ObjectBuilder objectBuilder) {
        Object o = attributes.get(key);

        if (o == null) {
            o = objectBuilder.getObject();
            o = tryImmuttable(o);
            attributes.put(key, o);
            return attributes.get(key);
        } else {
            return o;
        }
    }

    //全变量缓存专用
    public void clearAttributes() {
        // Map values are cleared in place before the entries are removed, so a caller still
        // holding one of those maps sees it empty.
        for (Object m : attributes.values()) {
            if (m instanceof Map) {
                ((Map) m).clear();
            } else {
                m = null;
            }
        }
        attributes.clear();
    }

    public void clearAttributes(String key) {
        attributes.remove(key);
    }

    //全变量缓存专用，需要控制那些是不能调用clearCache的，那些是能调用clearCache,BCACHE的目标是这货越少越好
    @Deprecated //本方法慎用，由于该方法无法控制共享，如果需要用，请在注明
    public static synchronized <T> T getBCacheValue(String key, ObjectBuilder<T> objectBuilder) {
        // Same lazy pattern as getAttribute, but shared. The builder runs while holding the class
        // lock, so no two threads build at once. A builder that itself calls getBCacheValue, as
        // the summary helpers do, re-enters the lock without blocking.
        T o = (T) jesBCache.get(key);

        if (o == null) {
            o = objectBuilder.getObject();
            o = (T) tryImmuttable(o);
            jesBCache.put(key, o);
            return (T) jesBCache.get(key);
        } else {
            return o;
        }
    }

    public static synchronized void clearBCache() {
        // As with clearAttributes, cached maps are emptied in place so that stale references held
        // elsewhere lose their contents too.
        for (Object m : jesBCache.values()) {
            if (m instanceof Map) {
                ((Map) m).clear();
            } else {
                m = null;
            }
        }
        jesBCache.clear();

    }

    public static synchronized void clearBCache(String key) {
        jesBCache.remove(key);

    }

    /**
     * Matches the key anywhere in each cached key. Removal goes through the iterator so the key
     * set can be changed while it is walked.
     */
    public static synchronized void clearBCacheLikeKey(String key) {
        Iterator<String> it = jesBCache.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (0 <= k.indexOf(key)) {
                it.remove();
            }
        }
    }

    @Deprecated
    public static Map<String, Inst> getCachedBank(final InstMapper instMapper) {
        // Maps institution id to institution. If two rows share an id, the later row in selectAll
        // order wins.
        return getBCacheValue(INST_MAP, new ObjectBuilder<Map<String, Inst>>() {
            @Override
            public Map<String, Inst> getObject() {
                List<Inst> l = instMapper.selectAll();
                Map<String, Inst> r = new LoggerMap<String, Inst>().setValueInfo("机构");
                for (Inst i : l) {
                    r.put(i.getInstId(), i);
                }
                return r;
            }
        });
    }

    @Deprecated
    public static List<ParentChildSummary<String, String>> getCachedSummaryList(final SummaryRelaMapper summaryRelaMapper, final String summaryTypeId) {
        // One list per summary type, cached under the prefix plus the type id, e.g. prefix + "01".
        return (List<ParentChildSummary<String, String>>) getBCacheValue(INST_SUMMARY_LIST + summaryTypeId, new ObjectBuilder() {
            @Override
            public List<ParentChildSummary<String, String>> getObject() {

                List<ParentChildSummary<String, String>> summaryList = summaryRelaMapper.selectAllNodesBySummaryTypeId(summaryTypeId);

                return summaryList;
            }
        });
    }

    @Deprecated //获得直接父子汇总关系
    public static List<ParentChildSummary<String, String>> getCachedChildSummaryList(final InstMapper instMapper, final String instId) {

        // The whole parent-to-children map is cached under one fixed key, whatever instId is
        // passed. Only the entry for instId is returned, and that is null when the institution has
        // no children. Example: A and B both have parent P, giving {P: [P→A, P→B]}, and get("P")
        // returns both entries.
        return getBCacheValue(INST_CHILD_SUMMARY_MAP + "XZGX", new ObjectBuilder<Map<String, List<ParentChildSummary<String, String>>>>() {
            @Override
            public Map<String, List<ParentChildSummary<String, String>>> getObject() {
                Map<String, List<ParentChildSummary<String, String>>> m = new HashMap<String, List<ParentChildSummary<String, String>>>();
                List<Inst> l = instMapper.selectAll();

                for (Inst i : l) {
                    List<ParentChildSummary<String, String>> child = null;
                    String parentInstId = i.getParentInstId();
                    // Children are appended in selectAll order. Institutions with a null parent id
                    // group under the null key, which HashMap allows.
                    if (m.containsKey(parentInstId)) {
                        child = m.get(parentInstId);
                    } else {
                        child = new ArrayList<ParentChildSummary<String, String>>();
                        m.put(parentInstId, child);
                    }
                    ParentChildSummary<String, String> s = new ParentChildSummary<String, String>();
                    s.setParent(parentInstId);
                    s.setChild(i.getInstId());
                    // Each plain institution relation is marked for calculation with an additive
                    // operator.
                    s.setCalcFlag("Y");
                    s.setOperatorFlag("+");
                    child.add(s);
                }
                return m;
            }

        }).get(instId);

    }

    @Deprecated
    public static List<ParentChildSummary<String, String>> getCachedChildSummaryList(final SummaryRelaMapper summaryRelaMapper, final String summaryTypeId, final String instId) {

        // Groups the cached summary list for this type by parent. The nested getCachedSummaryList
        // call re-enters the class lock already held here.
        List<ParentChildSummary<String, String>> list = getBCacheValue(INST_CHILD_SUMMARY_MAP + summaryTypeId, new ObjectBuilder<Map<String, List<ParentChildSummary<String, String>>>>() {
            @Override
            public Map<String, List<ParentChildSummary<String, String>>> getObject() {
                Map<String, List<ParentChildSummary<String, String>>> m = new HashMap<String, List<ParentChildSummary<String, String>>>();
                List<ParentChildSummary<String, String>> summaryList = getCachedSummaryList(summaryRelaMapper, summaryTypeId);

                for (ParentChildSummary<String, String> child : summaryList) {
                    String parentInstId = child.getParent();
                    List<ParentChildSummary<String, String>> l = null;
                    if (m.containsKey(parentInstId)) {
                        l = m.get(parentInstId);
                    } else {
                        l = new ArrayList<ParentChildSummary<String, String>>();
                        m.put(parentInstId, l);
                    }
                    l.add(child);
                }
                return m;
            }
        }).get(instId);
        // Unlike the institution overload, a missing parent gives an empty list instead of null.
        return list == null ? new ArrayList<ParentChildSummary<String, String>>() : list;
    }

    /**
     * @return Returns the loginId.
     */
    public String getLoginId() {
        // Built once from the user id, client IP and current millis, joined by tabs, then kept. A
        // user must be set before the first call unless setLoginId ran first.
        if (this.loginId == null) {
            loginId = EncryptUtil.encrypt(user.getUserId() + '\t' + clientIp + '\t' + System.currentTimeMillis());
        }
        return this.loginId;
    }

    /**
     * @param loginId
     *            The loginId to set.
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * @return Returns the serverIp.
     */
    public String getServerIp() {
        return this.serverIp;
    }

    /**
     * @return Returns the serverPort.
     */
    public String getServerPort() {
        return this.serverPort;
    }

    /**
     * @return Returns the ip.
     */
    public String getClientIp() {
        return this.clientIp;
    }

    /**
     * @return Returns the logined.
     */
    public boolean isLogined() {
        return this.logined;
    }

    /**
     * @param logined
     *            The logined to set.
     */
    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * @param user
     *            The user to set.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * @return the userId
     */
    public String getUserId() {

        // The first resolved value is kept in the field: the user's id if a user is set, otherwise
        // DEFAULT_USERID. A later setUser does not change it.
        if (userId == null && user != null) {
            userId = user.getUserId();
        } else if (userId == null && user == null) {
            userId = DEFAULT_USERID;
        }
        return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the bsysServerPort
     */
    public String getBsysServerPort() {
        return bsysServerPort;
    }

    public Map<String, String> getCallInfoMap() {
        // Writes the normalised address back into serverIp, then exposes ip, port and protocol as
        // placeholder values. getSsoUrl uses these.
        serverIp = StringUtil.makeIpv6toIpv4ForLocalhost(serverIp);
        return new EasyMap().putValue("ip", serverIp).putValue("port", this.serverPort).putValue("protocol", this.protocol);
    }


    /**
     * 当没有Login实例的情况下，将loginId解析为用户ID
     * @param loginId
     * @return
     */
    public static String parseUserIdByLoginId(String loginId) {
        // Expects a decrypted value of tab-separated fields with the user id first, the layout
        // getLoginId builds.
        return DESEncrypter.decrypt(loginId).split("\t")[0];
    }

    /**
     * 当没有Login实例的情况下，将loginId解析为各组成部分
     * @param loginId
     * @return
     */
    public static String[] parseLoginId(String loginId) {
        return DESEncrypter.decrypt(loginId).split("\t");
    }

    Pattern pUrl = Pattern.compile("\\w+://.+:(\\d+)/");

    public static final String DEFAULT_USERID = "system";

    public static final String LOGIN_ID = "loginId";

    public static final String LANG = "lang";

    /**
     * @param request
     */
    public void initLogin(HttpServletRequest request) {
        // Uses the host name the client addressed and the local port the request arrived on.
        serverIp = request.getServerName();
        serverPort = String.valueOf(request.getLocalPort());

        // The client address comes from SSOHelper and is normalised for localhost before being
        // stored.
        clientIp = StringUtil.makeIpv6toIpv4ForLocalhost(SSOHelper.getRemoteAddr(request));
        protocol = request.getScheme();

        String lang = SSOHelper.getCookieValue(request, LANG);

        if (StringUtil.isNotBlank(localeLanguage) && localeLanguage.indexOf("en") >= 0) {
            localeLanguage = "en";

        }

        // A non-blank lang cookie takes precedence. Otherwise the request locale string, such as
        // "zh_CN", is used. Both bypass setLocaleLanguage, so a value like "en_US" stays
        // unshortened, though isEnLanguage still matches it.
        if (StringUtil.isNotBlank(lang)) {
            localeLanguage = lang;

        } else {//没有lang Cookie时使用浏览器的语言

            localeLanguage = request.getLocale().toString();

        }
    }

    private String bsysOuterUrl = null;

    public String getBsysOuterUrl() {
        // Computed once, so initLogin must already have set serverIp and a port. The template is
        // filled with ip and bsysServerPort, falling back to serverPort when that is null.
        if (bsysOuterUrl == null) {
            String originalBysOuterUrl = JesConfig.getBsysOuterUrl();
            bsysOuterUrl = StringUtil.makeTruthString(originalBysOuterUrl,
                    new EasyMap().putValue("ip", serverIp).putValue("port", bsysServerPort != null ? bsysServerPort : this.serverPort));
        }
        return bsysOuterUrl;
    }

    /**
     * @return the instId
     */
    public String getInstId() {
        // Falls back to the user's institution and keeps it. After logoff sets it to null, the
        // next call reloads it from the user.
        if (instId == null && user != null) {
            instId = user.getInstId();
        }
        return instId;
    }

    /**
     * @param instId
     *            the instId to set
     */
    public void setInstId(String instId) {
        this.instId = instId;
    }

    /**
     * 获得当前机构权限，在登陆对象中缓存机构权限
     *
     * @return
     */
    public Set<String> getInstAuthority(final AuthorityService authorityService, final String ssId) {
        // Cached under one attribute key whatever ssId is passed. The first call's ssId decides
        // the set until logoff or clearAttributes removes it.
        return (Set<String>) getAttribute(INST_AUTHORITY, new ObjectBuilder() {
            @Override
            public Object getObject() {
                HashSet<String> hashSet = new HashSet<String>();
                List<String> l = authorityService.getInstAuthority(Login.this.getUserId(), ssId);
                for (String s : l) {
                    hashSet.add(s);
                }
                return hashSet;
            }
        });
    }

    /**
     * 用户退出当前系统：清除当前机构、登陆状态和登陆对象中的缓存内容
     */
    public void logoff() {

        // The user and loginId are kept. Only the institution, the logged-in flag and the
        // attributes are reset.
        setInstId(null);
        setLogined(false);
        attributes.clear();
    }

    public String getSsoUrl() {
        return StringUtil.makeTruthString(JesConfig.getBsysInnerUrl(), this.getCallInfoMap());
    }

    //仅供JES功能使用，不对外提供
    public static Set<String> getBCacheKeys() {
        // Returns the live key set of the shared cache, not a copy.
        return jesBCache.keySet();
    }

    private String threadId = null;

    /**
     * 只有在新线程才能进行初始化， 新线程：java.lang.Runnable的子类运行的新线程
     *
     * @param threadId
     */
    public Login(String threadId) {
        // The only constructor that sets threadId. getThreadId relies on it.
        this.threadId = threadId;
    }

    /**
     * @return 新的登陆实例，复制了用户基本属性
     */
    public Login getNewInstanceBeforeNewThread() {
        return getNewInstanceBeforeNewThread(StringUtil.getUUID());
    }

    /**
     * Copies the user, the resolved institution, the raw loginId field and the locale, which the
     * setter normalises. Attributes, addresses and the logged-in flag are not copied, so the copy
     * starts logged off.
     */
    public Login getNewInstanceBeforeNewThread(String threadId) {
        Login login = new Login(threadId);
        login.setUser(this.user);
        login.setInstId(this.getInstId());
        login.setLoginId(this.loginId);
        login.setLocaleLanguage(this.localeLanguage);// 国际化使用
        return login;
    }

    /**
     * @return the threadId
     */
    public synchronized String getThreadId() {
        // Instances built with the no-argument constructor, such as those LoginManager creates,
        // fail here.
        if (threadId == null) {
            throw new JesDebugException("没有正确初始化当前线程运行环境，需要在新线程中使用Login(String threadId)构造新Login实例");
        }
        return threadId;
    }

    /**
     * 储存JES框架中用户配置信息
     * @param ssId 代表是哪个子系统的配置
     * @param forWhat 为哪个模块的功能做出的配置
     * @param key 该配置唯一的key值
     * @param contextValue 该配置的内容
     */
    public void setUserContext(String ssId, String forWhat, String key, String contextValue) {
        /* 配置信息唯一KEY */
        String contextKey = ssId + "." + forWhat + "." + key;

        String deleteUserContextSql = "delete from jes_user_context where USER_ID=? and CONTEXT_KEY=?";
        String insertSql = "insert into jes_user_context (USER_ID, CONTEXT_KEY, CONTEXT_VALUE) values ( ?, ?, ?)";

        // Delete then insert keeps at most one row per user and full key, e.g. "ss.module.key". A
        // user must be set.
        JdbcSupportDAO.getJdbcTemplate().update(deleteUserContextSql, new Object[] { user.getUserId(), contextKey });
        JdbcSupportDAO.getJdbcTemplate().update(insertSql, new Object[] { user.getUserId(), contextKey, contextValue });

        /* 维护缓存内用户配置信息（特定配置情况下） */
        String bsysLoginIndb = JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N");
        // The config defaults to "N", meaning the attribute map mirrors the database.
        if ("N".equals(bsysLoginIndb)) {
            Map<String, String> userContextMap = new HashMap<String, String>();
            // An existing cached map is updated in place. Otherwise a new map holding just this
            // entry is stored.
            if (null != getAttribute(JES_USER_CONTEXT)) {
                userContextMap = (Map<String, String>) getAttribute(JES_USER_CONTEXT);

                userContextMap.put(contextKey, contextValue);
            } else {
                userContextMap.put(contextKey, contextValue);
            }

            setAttribute(JES_USER_CONTEXT, userContextMap);

        }

    }

    /**
     * 获取JES框架中用户配置信息
     * @param ssId 代表是哪个子系统的配置
     * @param forWhat 为哪个模块的功能做出的配置
     * @param key 该配置唯一的key值
     * @return
     */
    public String getUserContext(String ssId, String forWhat, String key) {
        /* 配置信息唯一KEY */
        String contextKey = ssId + "." + forWhat + "." + key;
        return getUserContextByFullKey(contextKey);
    }

    /**
     * 获取JES运行过程中用户配置信息
     * @param contextKey 配置唯一的key值
     * @return
     */
    public String getUserContextByFullKey(String contextKey) {

        String bsysLoginIndb = JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N");
        // In "Y" mode every read goes to the database and the attribute cache is ignored.
        if ("Y".equals(bsysLoginIndb)) {
            return getUserContextIndb(contextKey);
        }

        Map<String, String> userContextMap = new HashMap<String, String>();

        /* 获取用户配置信息是先查询缓存内否有该配置信息 */
        if (null != getAttribute(JES_USER_CONTEXT)) {
            userContextMap = (Map<String, String>) getAttribute(JES_USER_CONTEXT);
        }

        /* 缓存内没有该配置的处理 */
        if (!userContextMap.containsKey(contextKey)) {
            String contextValue = getUserContextIndb(contextKey);
            userContextMap.put(contextKey, contextValue);
            setAttribute(JES_USER_CONTEXT, userContextMap);
        }

        return userContextMap.get(contextKey);

    }

    /**
     * @param contextKey
     * @return
     */
    private String getUserContextIndb(String contextKey) {
        try {
            // Any failure of the query is rethrown as JesDebugException carrying the user id and
            // key.
            return JdbcSupportDAO.queryForClob(
                    "select CONTEXT_VALUE from jes_user_context where USER_ID=? and CONTEXT_KEY=?", user.getUserId(), contextKey);
        } catch (Exception e) {
            throw new JesDebugException("数据库中没有对应的配置userId：" + user.getUserId() + ";contextKey:" + contextKey);
        }
    }

    /**
     * 清除当前用户的全部配置信息
     */
    public void clearUserContext() {
        // Removes every setting of the current user. The cached map is dropped only in "N" mode,
        // the only mode that fills it.
        JdbcSupportDAO.getJdbcTemplate().update("delete from jes_user_context where USER_ID=?", new Object[] { user.getUserId() });

        /* 数据清理结束后清除缓存内维护的配置信息 */
        String bsysLoginIndb = JesConfig.getConfigValue("BSYS_LOGIN_INDB", "N");
        if ("N".equals(bsysLoginIndb)) {
            clearAttributes(JES_USER_CONTEXT);
        }
    }
}
