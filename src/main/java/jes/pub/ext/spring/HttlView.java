/*
 * Spring MVC view that renders an HTTL template found on the classpath under the view name. render
 * first checks that the template resource exists, using a cache shared by all instances. It then
 * hands the request and response to HTTL's ServletResolver, fills in default model entries, and
 * writes the template output through TextTemplateUtil. A missing template fails with
 * FileNotFoundException before anything is written.
 */
package jes.pub.ext.spring;

import httl.spi.resolvers.ServletResolver;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.utils.TextTemplateUtil;

import org.springframework.web.servlet.View;

public class HttlView implements View {
    private String viewName = null;
    /**
     * 视图资源是否存在的缓存.
     */
    private static Map<String, Boolean> checkMap = new ConcurrentHashMap<String, Boolean>();

    public HttlView(String viewName, Locale locale) {
        this.viewName = viewName;
    }

    public String getContentType() {
        return "text/html;charset=UTF-8";
    }

    public boolean checkResource(Locale locale) throws Exception {
        // Both found and missing results are cached, so a template added to the classpath after
        // its first miss is not detected while this class stays loaded.
        if (checkMap.containsKey(viewName)) {
            return checkMap.get(viewName);
        }

        if (null == Thread.currentThread().getContextClassLoader().getResource(viewName)) {
            checkMap.put(viewName, false);
            return false;
        } else {
            checkMap.put(viewName, true);
            return true;
        }
    }

    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (checkResource(null)) {
            setRequest(request);
            setResponse(response);
            // The model is cast to a mutable map and extended in place, so the caller's model
            // object itself receives the default entries.
            initJesModel((Map) model, request);
        } else {
            throw new FileNotFoundException(viewName + " not in class path.");
        }

        try {
            TextTemplateUtil.outputByClassPath(viewName, model, response.getWriter());
        } catch (IllegalStateException e) {
            // getWriter throws IllegalStateException when the output stream was already taken;
            // reset clears the buffer and headers, so the encoding is set again before the single
            // retry.
            response.reset();
            response.setCharacterEncoding("utf-8");
            TextTemplateUtil.outputByClassPath(viewName, model, response.getWriter());
        }

    }

    /**
     * <p>
     * Description: 模型中没有 app 时,填入 jes 默认的模型值.
     * </p>
     * .
     * @param model 模型
     * @param request  请求
     */
    private void initJesModel(Map<String, Object> model, HttpServletRequest request) {
        // The presence of app decides the whole block: if a controller already put app, none of
        // the other defaults are added, and request attributes that are absent become null
        // entries.
        if (!model.containsKey("app")) {
            model.put("app", "/jes");
            model.put("originalURL", request.getAttribute("originalURL"));
            model.put("webTitle", request.getAttribute("webTitle"));
            model.put("bsysOuterUrl", request.getAttribute("bsysOuterUrl"));
            model.put("theme", request.getAttribute("theme"));
            model.put("myIp", request.getAttribute("myIp"));
            model.put("language", request.getAttribute("language"));
            model.put("languageCharset", request.getAttribute("languageCharset"));
        }
    }

    /**
     * <p>
     * Description:设置HttpServletRequest.
     * </p>
     * .
     * @param request  请求
     */
    public void setRequest(HttpServletRequest request) {
        // Runs before the template output in render, so the resolver holds this request while the
        // template executes.
        ServletResolver.setRequest(request);
    }

    /**
     * <p>
     * Description:[设置HttpServletResponse]
     * </p>
     * @param response 响应
     */
    public void setResponse(HttpServletResponse response) {
        ServletResolver.setResponse(response);
    }
}
