package jes.utils;

import httl.Engine;
import httl.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import jes.exception.JesRuntimeException;

import org.apache.log4j.Logger;

/**
 * 用 httl 渲染类路径上的模板(页面 HttlView、控制器返回的脚本片段、组件脚本)。
 * <p>
 * 模板路径是类路径上的完整路径，例如 "vm/pub/checkRole.vm"，开头的 "/" 可有可无，后缀不限。
 * 引擎用 httl 的缺省配置(ClasspathLoader、${x} 按 XML 转义、$!{x} 原样输出)，另外：
 * 模板与输出按 UTF-8，只按字符流输出，日志走 log4j，模板里可以调用 jes.httl.StaticMethodClass 的方法。
 * 类路径上可选的 httl-text.properties 可以补充或覆盖这些配置。
 * </p>
 */
public abstract class TextTemplateUtil {

	private static final Logger logger = Logger.getLogger(TextTemplateUtil.class);

	/**
	 * 引擎的配置文件名(类路径上可选)。
	 */
	private static final String ENGINE_CONFIG = "httl-text.properties";

	private static final String ENCODING = "UTF-8";

	private static final Engine engine;

	static {
		Properties config = new Properties();
		config.put("input.encoding", ENCODING);
		config.put("output.encoding", ENCODING);
		// The engine writes characters only, so every render target is a Writer.
		config.put("output.stream", "false");
		config.put("loggers", "httl.spi.loggers.Log4jLogger");
		// "+" 表示加在 httl 缺省的 import.methods 之前，缺省的方法仍然可用
		config.put("import.methods+", "jes.httl.StaticMethodClass");
		// The engine is built once at class load. A failure here leaves the class unusable.
		engine = Engine.getEngine(ENGINE_CONFIG, config);
	}

	/**
	 * 不带参数渲染类路径模板。
	 */
	public static String mergingByClassPath(String templatePath) {
		return merge(templatePath, null);
	}

	/**
	 * 用 model 渲染类路径模板。
	 */
	public static String mergingByClassPath(String templatePath, Map<String, ?> model) {
		return merge(templatePath, model);
	}

	/**
	 * 用 Bean 作为模型渲染类路径模板，模板里按属性名取值。
	 */
	public static String mergingByClassPath(String templatePath, Object model) {
		// A Map passed as Object renders the same as through the Map overload, since both end in
		// merge.
		return merge(templatePath, model);
	}

	/**
	 * 渲染类路径模板并直接写到 out(不关闭 out)。
	 * 
	 * @throws IllegalStateException
	 *             模板不存在时(httl 抛出)
	 * @throws JesRuntimeException
	 *             模板语法错误或写出失败时
	 */
	public static void outputByClassPath(String templatePath, Map<String, ?> model, Writer out) {
		render(templatePath, model, out);
		try {
			// The writer is flushed but not closed; the caller owns it.
			out.flush();
		} catch (IOException e) {
			throw new JesRuntimeException("模板输出失败:" + templatePath, e);
		}
	}

	private static String merge(String templatePath, Object model) {
		StringWriter out = new StringWriter();
		render(templatePath, model, out);
		return out.toString();
	}

	private static void render(String templatePath, Object model, Writer out) {
		Template template = getTemplate(templatePath);
		try {
			// render always gets a non-null model.
			template.render(model == null ? Collections.<String, Object> emptyMap() : model, out);
		} catch (ParseException e) {
			logger.error("模板语法异常:" + templatePath, e);
			// The error is both logged and thrown, so callers that log it again report it twice.
			throw new JesRuntimeException("模板语法异常:" + templatePath, e);
		} catch (IOException e) {
			logger.error("模板输出失败:" + templatePath, e);
			throw new JesRuntimeException("模板输出失败:" + templatePath, e);
		}
	}

	/**
	 * httl 按名称缓存已编译的模板，"/a.vm" 与 "a.vm" 统一成带 "/" 的一个名称。
	 */
	private static Template getTemplate(String templatePath) {
		if (StringUtil.isBlank(templatePath)) {
			// Rejected before the engine is asked.
			throw new IllegalArgumentException("模板路径为空");
		}
		// For example "vm/pub/checkRole.vm" becomes "/vm/pub/checkRole.vm".
		String name = templatePath.startsWith("/") ? templatePath : "/" + templatePath;
		try {
			return engine.getTemplate(name);
		} catch (ParseException e) {
			logger.error("模板语法异常:" + name, e);
			throw new JesRuntimeException("模板语法异常:" + name, e);
		} catch (IOException e) {
			logger.error("模板读取失败:" + name, e);
			throw new JesRuntimeException("模板读取失败:" + name, e);
		}
	}
}
