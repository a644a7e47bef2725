/*
 * Extends Spring's root-context listener to record the web application's deployment path and name,
 * copy extension files from the user's home directory into WEB-INF/lib, and only then start the
 * Spring root context. A static block configures log4j from log4j.jes.properties when that file is
 * on the classpath, and takes a first guess at the storage path from the classpath root.
 * initWebApplicationContext replaces both values, and the static getters expose them to the rest
 * of the program.
 */
package jes.pub.ext.spring;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.servlet.ServletContext;

import jes.utils.FileUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

/**
 * jes 上下文加载监听器.
 */
public class JesContextLoaderListener extends ContextLoaderListener {

    /**
     * webAppName.
     */
    private static String webAppName = null;

    /**
     * Holds the classpath root set by the static block until initWebApplicationContext overwrites
     * it with the deployment path.
     */
    private static String appStorePath = null;

    /**
     * logger.
     */
    private static Logger logger;

    static {
        URL log4jConfigFile = Thread.currentThread().getContextClassLoader().getResource("log4j.jes.properties");
        if (log4jConfigFile != null) {
            PropertyConfigurator.configure(log4jConfigFile);
        }
        logger = Logger.getLogger(JesContextLoaderListener.class);
        try {
            // getResource may return null when the root cannot be resolved; the resulting
            // exception is ignored and the path stays null.
            appStorePath = JesContextLoaderListener.class.getResource("/").getPath();
        } catch (Exception e) {
        }
    }

    /**
     * <p>
     * Description: 重写initWebApplicationContext，在加载spring之前，先执行本类.
     * </p>
     * @param sc  ServletContext
     * @return WebApplicationContext
     */
    @Override
    public WebApplicationContext initWebApplicationContext(ServletContext sc) {

        webAppName =  StringUtil.makeWebAppName(sc.getServletContextName());
        try {
            // getRealPath returns null when the application is not expanded on disk, which makes
            // replace throw and selects the fallback; for example, C:\apps\my app\ becomes
            // C:/apps/my_app/.
            appStorePath = sc.getRealPath("/").replace('\\', '/').replace(' ', '_');
        } catch (Exception e) {

            URL log4jConfigFile = Thread.currentThread().getContextClassLoader().getResource("log4j.jes.properties");
            try {
              appStorePath = log4jConfigFile.getPath();
              // Cuts the log4j file path just before the last separator plus WEB-INF, so
              // /srv/app/WEB-INF/classes/log4j.jes.properties gives /srv/app; a missing file or no
              // match throws and is only logged, keeping the earlier value.
              appStorePath = appStorePath.substring(0, appStorePath.lastIndexOf(File.separator + "WEB-INF"));
            } catch (Exception e2) {
                logger.error("Cann't  get appStorePath.");
            }
        }

        if (logger.isInfoEnabled()) {
            logger.info("Welcome to Jes WebApplication Platform.");
            logger.info("Jes location:" + appStorePath);

            logger.info("===============Runtime information:===========================");
            //设置无界面模式
            System.setProperty("java.awt.headless", "true");
            for (Object key : System.getProperties().keySet()) {
                logger.info(key);
            }

            logger.info("==============Runtime env information:========================");
            for (Object key : System.getenv().keySet()) {
                // Logs the name of every system property and environment variable at info level.
                logger.info(key);
            }
            logger.info("Welcome to Jes WebApplication Platform.");

            logger.info("==========================进行扩展类加载=====================================");
        }
        //复制扩展包到lib下去
        try {
            // Extension files live in jes/ext.lib under the user's home directory. Each one not
            // already present in WEB-INF/lib is copied there, and existing files are never
            // replaced. Any failure in this step is logged and startup continues.
            String libPath4extendsJes = System.getProperty("user.home") + File.separator + "jes" + File.separator
                    + "ext.lib" + File.separator;
            String appLibPath = sc.getRealPath("/") + File.separator + "WEB-INF" + File.separator + "lib"
                    + File.separator;

            logger.info("extends=====" + libPath4extendsJes);
            logger.info("local=====" + appLibPath);
            List<String> l = FileUtil.listFiles(libPath4extendsJes);
            for (String f : l) {
                File file = new File(appLibPath + f);
                if (!file.exists()) {
                    FileUtil.copyToDir(f, appLibPath);
                }
            }

        } catch (Exception e) {
            logger.info("==========================扩展类加载出现问题=====================================");
            logger.error("", e);
        }

        logger.info("==========================完成扩展类加载=====================================");

        WebApplicationContext initWebApplicationContext = null;
        try {

            // Spring's own listener fails if a root context is already registered in the
            // ServletContext; in that case this step is skipped and null is returned.
            if (sc.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE) == null) {
                initWebApplicationContext = super.initWebApplicationContext(sc);
            }


        } catch (BeanCreationException be) {
            logger.error(be.toString(), be);
            throw be;
        } catch (RuntimeException e) {
            logger.error(e.getMessage(), e);
            throw e;
        } catch (Throwable t) {

            // Checked exceptions and errors are logged and then wrapped in a RuntimeException,
            // since this method cannot declare them.
            logger.error(t.getMessage(), t);
            throw new RuntimeException(t);
        }

        return initWebApplicationContext;
    }

    /**
     * <p>
     * getAppStorePath
     * </p>
     * @return appStorePath - 返回 appStorePath.
     */
    public static String getAppStorePath() {
        // Before initWebApplicationContext runs, this reflects the static-block value instead of
        // the deployment path.
        return StringUtil.nvl(appStorePath);
    }

    /**
     * <p>
     * getWebAppName
     * </p>
     * @return webAppName - 返回 webAppName.
     */
    public static String getWebAppName() {
        // webAppName stays null until initWebApplicationContext has run.
        return StringUtil.nvl(webAppName);
    }
}
