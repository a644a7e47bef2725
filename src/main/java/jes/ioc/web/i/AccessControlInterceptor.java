/*
 * Decides, before a Spring handler runs, whether the logged-in user may reach the requested
 * function. preHandle first fills in a missing login language from the request locale and then
 * delegates to preHandleFcheck. That check lets "admin" through, lets non-.do requests through
 * unless the handler carries MultiFunctioninterface, and otherwise compares the "f" parameter with
 * function ids taken from the user's menu URLs. The set of allowed ids is built once per user,
 * subsystem and merged-menu combination and cached in the HTTP session. Denied requests receive an
 * HTML message and a logged warning.
 */
package jes.ioc.web.i;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jes.pub.annotation.MultiFunctioninterface;
import jes.pub.entity.MenuInfo;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AccessControlService;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * Access Control Interceptor.
 */
public class AccessControlInterceptor implements HandlerInterceptor {

    /**
     * 日志.
     */
    private static final Logger logger = Logger.getLogger(AccessControlInterceptor.class);

    /**
     * 禁止时中文显示文字。
     */
    private static final String FORBIDDEN_MSG_CN = "<br><br><br><br><h3>您没有权限访问该功能!</h3>";
    /**
     * 禁止时英文显示文字。
     */
    private static final String FORBIDDEN_MSG_EN = "<br><br><br><br><h3>You do not have permission to access this feature!</h3>";

    /**
     * Supplies the user's cached menu entries for a subsystem, and their URLs yield the allowed
     * function ids.
     */
    @Autowired
    private AccessControlService accessControlService;
    
    /**
     * Used only when the login has no language yet, to derive one from the request.
     */
    @Autowired
    private LocaleResolver localeResolver;

    public AccessControlInterceptor() {
        super();
    }

    /**
     * 处理完成.
     */
    public void afterCompletion(HttpServletRequest request,
            HttpServletResponse response, Object o, Exception e)
            throws Exception {
    }

    /**
     * 后处理.
     */
    public void postHandle(HttpServletRequest requset,
            HttpServletResponse response, Object o, ModelAndView mv)
            throws Exception {
    }

    /**
     * 预处理.
     */
    public boolean preHandle(HttpServletRequest request,
            HttpServletResponse response, Object o) throws Exception {
    	// The language is set only once per login. A resolved language containing "en" becomes
    	// "en", and any other language becomes "zh".
    	if(null == LoginManager.getLogin().getLocaleLanguage()){
    		Locale locale = localeResolver.resolveLocale(request);
    		String language = locale.getLanguage(); //如果未设置语言，则初始化语言
    		if(StringUtil.isNotEmpty(language) && language.indexOf("en")>-1){
    			LoginManager.getLogin().setLocaleLanguage("en");
    		}else{
    			LoginManager.getLogin().setLocaleLanguage("zh");
    		}
    	}
        return preHandleFcheck(request, response, o);
    }

    /**
     * 预处理（检查权限），独立为一个方法，对子类开放。
     *
     * @param request
     * @param response
     * @param handler
     * @return
     * @throws Exception
     */
    public boolean preHandleFcheck(HttpServletRequest request,
            HttpServletResponse response, Object handler) throws Exception {
        
        // A handler that is not a HandlerMethod makes the cast throw. The empty catch then leaves
        // mfi null, so such requests follow the rules for unannotated handlers.
        HandlerMethod methodHandler = null;
        MultiFunctioninterface mfi = null;
        try{
            methodHandler = (HandlerMethod) handler;
            mfi = methodHandler.getMethodAnnotation(MultiFunctioninterface.class);
        }catch (Exception e) {
        }

        
        //开发模式下检查使用MultiFunctioninterface的方法是否提供了params别名
        if(JesConfig.isDevEnv() && mfi!=null){
            RequestMapping rm = methodHandler.getMethodAnnotation(RequestMapping.class);
            // In development mode, an annotated .do or .ajax mapping with no params alias fails
            // fast with a JesDebugException.
            if(isNotHtmlFunction(rm) && rm.params().length<1){
            throw new JesDebugException("使用MultiFunctioninterface时，为防止明明冲突，请"
            +"提供至少一个方法别名，例如   params = \"fx=ssId.myFunctionId\". 此Id请从自己的业务出发，最少要包括自己的子系统（模块号）号、功能编码、业务特征等信息::"
            +methodHandler.getMethod().getDeclaringClass().getName()+"."+methodHandler.getMethod().getName());
            }
        }

        String userId = LoginManager.getLogin().getUserId();
        if ("admin".equals(userId))
            return true;

        // 如果不是页面请求,并且禁用多功能
        if (!request.getRequestURI().endsWith(".do") && isNotMultiFunctioninterface(mfi)) {
            // Non-page requests without MultiFunctioninterface pass without any function check.
            return true;
        }

        boolean hasFunction = false;

        String f = request.getParameter("f");

        if (f != null) {

            // The code expects f in the form "ss.func". fParts[1] is read further down, so an f
            // with no dot throws there.
            String[] fParts = f.split("[.]");
            String ssId = fParts[0];

            boolean contianStar = false;
            if ("*".equals(ssId)) {
                // The "*" wildcard takes the subsystem from the ssId parameter. If that parameter
                // is missing, the request is denied at once.
                ssId = request.getParameter("ssId");
                if (ssId == null) {
                    writeInfo(response);
                    return false;
                }
                contianStar = true;
            }

            HttpSession menuSession = request.getSession();
            // The cache key identifies the user and subsystem, plus the merged subsystem when one
            // is given, so each combination gets its own set. A cached set is reused for the whole
            // session, so menu changes show only in a new session.
            String key = StringUtil.safeJoin(userId, ssId);
            // 有"menuOfSsId"参数且不等于ssId时，合并该子系统的菜单，缓存键也要区分合并的子系统
            String menuOfSsId = contianStar ? null : request.getParameter("menuOfSsId");
            boolean mergeMenus = StringUtil.isNotBlank(menuOfSsId) && !menuOfSsId.equals(ssId);
            if (mergeMenus) {
                key = StringUtil.safeJoin(key, menuOfSsId);
            }

            if (menuSession.getAttribute(key) == null) {

                List<MenuInfo> menus = accessControlService.getCacheMenuIds(userId, ssId);

                if (mergeMenus) {
                    List<MenuInfo> mergedMenus = accessControlService.getCacheMenuIds(userId, menuOfSsId);
                    // The merged subsystem's menus are appended to the main list before function
                    // ids are extracted.
                    menus.addAll(mergedMenus);
                }

                // 菜单中可访问的所有f
                Set<String> fs = new HashSet<String>();

                initEveryoneFs(fs);

                for (MenuInfo menu : menus) {
                    String menuUrl = menu.getMenuUrl();
                    if (menuUrl != null && menuUrl.contains("?")) {
                        add2Fs("f", menuUrl, fs);
                        add2Fs("sf", menuUrl, fs);
                    }
                }

                menuSession.setAttribute(key, fs);
            }

            // This unchecked cast relies on the attribute having been stored as a Set<String>
            // above.
            Set<String> myFs = (Set<String>) menuSession.getAttribute(key);

            hasFunction = testMultiFunction(mfi, myFs, handler, fParts[0], fParts[1]);

        } else {
            // Without an f parameter, access is granted only to handlers that are not annotated
            // with MultiFunctioninterface.
            hasFunction = isNotMultiFunctioninterface(mfi);
        }

        if (!hasFunction) {
            String msg = "AccessControl Forbidden - key=" + f + ",url=" + request.getRequestURI() + "?" + request.getQueryString();
            // 异常打印栈信息，方便排查，不影响正常流转
            logger.warn(msg, new JesDebugException(msg));
            writeInfo(response);
        }

        return hasFunction;
    }

    /**
     * 判断映射是否为.do或.ajax请求.
     *
     * @param rm
     * @return
     */
    private boolean isNotHtmlFunction(RequestMapping rm) {
        // Reads only the first mapped URL, so the mapping must declare at least one value.
        return rm.value()[0].endsWith(".do") || rm.value()[0].endsWith(".ajax");

    }

    /**
     * 写提示到客户端.
     *
     * @param response
     * @throws IOException
     */
    private void writeInfo(HttpServletResponse response) throws IOException {
        // The message language follows JesConfig.isLogbyZh and not the login's language.
        response.setContentType("text/html;charset=GBK");
        response.getWriter().println(JesConfig.isLogbyZh()?
        		FORBIDDEN_MSG_CN:FORBIDDEN_MSG_EN);
    }

    /**
     * 判断是否需要处理多功能.
     *
     * @param mfi
     * @return
     */
    private boolean isNotMultiFunctioninterface(MultiFunctioninterface mfi) {
        return mfi == null;
    }

    /**
     * 测试多功能.
     *
     * @param mfi
     * @param myFs
     * @param handler
     * @param ssId
     * @param funcId
     * @return
     */
    private boolean testMultiFunction(MultiFunctioninterface mfi, Set<String> myFs, Object handler, String ssId, String funcId) {
        // Without the annotation, "BSYS.0101" is allowed if the set holds "BSYS.0101" or "*.0101".
        // With the annotation, the requested id must also be listed in mfi.fs().
        String ssFId = ssId + "." + funcId;

        if (mfi == null) {
            return myFs.contains(ssFId) || myFs.contains("*."+funcId);
        } else {
            for (String fid : mfi.fs()) {
                if (myFs.contains(fid) && fid.equals(ssFId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 初始化所有人都拥有的权限。
     *
     * @param fs
     */
    private void initEveryoneFs(Set<String> fs) {
        // "BSYS.main" is added to every user's set, whatever the menus contain.
        fs.add("BSYS.main");
    }

    /**
     * 添加.
     *
     * @param paramName "f"/“sf”
     * @param menuUrl
     * @param fs
     */
    private void add2Fs(String paramName, String menuUrl, Set<String> fs) {
        int s = menuUrl.indexOf("?" + paramName + "=");
        // 只匹配"?f="或"&f="，避免fsub被识别为f
        if (s == -1) {
            s = menuUrl.indexOf("&" + paramName + "=");
        }
        if (s == -1) {
            return;
        }
        // Skips past the "?" or "&", the name and the "=". For "main.do?f=A.1,B.2.x&sf=C.3" and
        // "f", the list read is "A.1,B.2.x", which adds "A.1" and "B.2". Only the first two dot
        // parts are kept, and ids without a dot are ignored.
        s += paramName.length() + 2;

        String fidList = null;
        if (menuUrl.indexOf('&', s) == -1) {
            fidList = menuUrl.substring(s);
        } else {
            fidList = menuUrl.substring(s, menuUrl.indexOf('&', s));
        }

        String[] fids = fidList.split(",");

        for (String fid : fids) {
            if (fid.indexOf('.') != -1) {
                String[] fidParts = fid.split("[.]");
                fs.add(fidParts[0] + "." + fidParts[1]);
            }
        }
    }
}
