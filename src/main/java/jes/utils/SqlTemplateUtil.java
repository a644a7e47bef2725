/*
 * Renders SQL text containing ${...} placeholders through one shared HTTL engine, parsing each
 * distinct source once and keeping the parsed template in a bounded LRU cache. The static block
 * runs before any merge: it sets the engine properties, prepares and empties the directory the
 * engine compiles into, and builds the engine. refresh rebuilds the engine from the same
 * properties.
 */
package jes.utils;

import httl.Engine;
import httl.Template;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Properties;

import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.tools.ConcurrentLRUMap;

import org.apache.log4j.Logger;

public class SqlTemplateUtil {
	private static final String NAME_OF_ENGINE = "sql";
	private static final int MAX_SQL_TEMPLATE = 10010;
	private static final Logger logger = Logger.getLogger(SqlTemplateUtil.class);
	private static Engine engine;
	private static Properties config = new Properties();
	private static String httlSqlTempDir;
	/**
	 * Keyed by the rewritten source text, so sources that differ only in spacing are parsed and
	 * cached separately.
	 */
	private static ConcurrentLRUMap<String, Template> templateCache = new ConcurrentLRUMap<String, Template>(MAX_SQL_TEMPLATE);

	static {
		config.put("compiler", "httl.spi.compilers.JavassistCompiler");
		config.put("json.codec", "jes.pub.ext.spring.JesJsonCodec4Httl");
		config.put("output.stream", "false");
		config.put("import.methods", "jes.httl.SqlDialectMethod");
		config.put("cache.capacity", "1000");
		config.put("dump.once", "false");
		config.put("dump.override", "false");
		config.put("output.stream", "false");

		String resPath = FileUtil.TEMP_PATH_NAME + "httl" + File.separator + "java-sql";
		config.put("code.directory", resPath);
		config.put("compile.directory", resPath);
		// Created if absent and emptied at every class load, so files generated by a previous run
		// are not kept.
		httlSqlTempDir = resPath + "/httl/spi/translators/templates";
		if (!new File(httlSqlTempDir).exists()) {
			try {
				FileUtil.forceMkdir(new File(httlSqlTempDir));
			} catch (IOException e) {
				logger.error("不能正常创建HTTL-SQL编译临时目录", e);
			}
		}
		try {
			FileUtil.cleanDirectory(new File(httlSqlTempDir));
		} catch (IOException e) {
			logger.error("不能正常清理HTTL-SQL临时目录", e);
		}
		engine = Engine.getEngine(NAME_OF_ENGINE, config);
	}

	public static void refresh() {
		engine = Engine.getEngine(NAME_OF_ENGINE, config);
		try {
			FileUtil.cleanDirectory(new File(httlSqlTempDir));
		} catch (IOException e) {
			logger.error("不能正常清理HTTL-SQL临时目录", e);
		}
	}

	public static String merging(String source, Object model) {
		if (StringUtil.isBlank(source)) {
			return source;
		}
		// Text with no ${ is returned as is, without touching the engine or the cache.
		if (source.indexOf("${") == -1) {
			return source;
		}
		source = StringUtil.replace(source, "${", "$!{");
		Template t = templateCache.get(source);
		try {
			// Checks once without the lock and again inside it, so concurrent callers with the
			// same new source parse it only once.
			if (t == null) {
				synchronized (templateCache) {
					t = templateCache.get(source);
					if (t == null) {

						System.out.println("===" + source);

						t = engine.parseTemplate(source, "utf-8");
						templateCache.put(source, t);

						// Fires when getSize() returns 10009 after this put; the engine is then
						// rebuilt, and in the dev environment the caller gets a JesDebugException
						// instead of the result.
						if (MAX_SQL_TEMPLATE == templateCache.getSize() + 1) {
							logger.warn("SqlTemplateUtil.templateCache full!!!  [" + MAX_SQL_TEMPLATE + "]");
							refresh();
							if (JesConfig.isDevEnv()) {
								throw new JesDebugException("MAX_SQL_TEMPLATE 配置不足!");
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			logger.error("模板语法异常", e);
			e.printStackTrace();
			// A template syntax error reaches the caller as an IllegalArgumentException.
			throw new IllegalArgumentException("模板语法异常", e);
		}
		CharArrayWriter cw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(cw, true);
		// Render errors are only logged, so the caller gets whatever text was written before the
		// failure.
		try {
			t.render(model, pw);
		} catch (ParseException e) {
			logger.error("模板语法异常", e);
		} catch (IOException e) {
			logger.error("IO异常", e);
		}
		pw.close();
		return cw.toString();
	}

	public static void main(String[] args) {
		for (int i = 0; i < 100000000; i++) {
			printSampleMerges(i);
		}
	}

	private static void printSampleMerges(int round) {
		// The first statement appends j, so each round merges 10000 distinct sources; these repeat
		// from round to round, so later rounds are served from the cache.
		for (int j = 0; j < 10000; j++) {
			System.out.println(merging("SELECT ${nvl('F1',nvl('F2','F3'))} FROM jes_dual " + j, MapUtil.mapAnyString()));
			System.out.println(String.valueOf(round));
			System.out.println(merging("SELECT ${nvl('F1', '0')} FROM jes_dual ", MapUtil.mapAnyString()));
			System.out.println(merging("SELECT ${nvl('F1','')} FROM jes_dual ", MapUtil.mapAnyString()));
			System.out.println(merging("SELECT ${nvl('F1',\"'VALUE'\")} FROM jes_dual ", MapUtil.mapAnyString()));
		}
	}
}
