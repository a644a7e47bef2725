/*
 * Maps a view name either to a redirect or to an HTTL template under vm/page, and returns null
 * when the template resource is not found.
 */
package jes.pub.ext.spring;

import java.util.Locale;

import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.RedirectView;

/**
 * 视图解析: 控制器返回的视图名(nojsp, nojsp4js, nojsp4jsDownload)对应类路径模板 vm/page/视图名.vm,
 * 由 HttlView 渲染; "redirect:" 交给 Spring 的 RedirectView.
 */
public class HttlViewResolver implements ViewResolver {

	private static final String REDIRECT = "redirect:";

	public View resolveViewName(String viewName, Locale locale) throws Exception {
		if (viewName.startsWith(REDIRECT)) {
			// The true flag makes the target relative to the web application context, so
			// "redirect:/list" goes to that context's /list.
			return new RedirectView(viewName.substring(REDIRECT.length()), true);
		}
		HttlView view = new HttlView("vm/page/" + viewName + ".vm", locale);
		// Returning null instead of a view is how a Spring ViewResolver reports that it cannot
		// resolve the name.
		return view.checkResource(locale) ? view : null;
	}
}
