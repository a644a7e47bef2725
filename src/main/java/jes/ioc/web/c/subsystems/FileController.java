/*
 * Streams stored resources over HTTP from one of three sources, chosen by a short storage code:
 * the classpath (cp), a file table read through FileExpandMapper (db), or script rows read through
 * JesScriptMapper (sc). Each public handler sets the content type, normalizes the key with
 * checkClassPathFileKey and calls getFileContent. getFileContent picks a lazy ObjectBuilder for
 * the source and runs it directly in the development environment, or through CacheUtil otherwise.
 * It turns a null or empty result into FileNotFoundException. The builders do their lookups inside
 * getObject, not when they are created.
 */
package jes.ioc.web.c.subsystems;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.AccessControlException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.FileExpand;
import jes.pub.entity.JesScript;
import jes.pub.entity.JesScriptKey;
import jes.pub.runtime.JesConfig;
import jes.subsystem.dao.FileExpandMapper;
import jes.subsystem.dao.JesScriptMapper;
import jes.tools.ObjectBuilder;
import jes.utils.CacheUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import org.apache.commons.lang.StringUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FileController {
    /**
     * Matches a literal dot; used only to count the dots in a classpath key.
     */
    private static final Pattern PATTERN_P = Pattern.compile("\\.");

    private static final Logger  logger    = Logger.getLogger(FileController.class);

    /**
     * Fixed forWhat value that, with ssId and the key as resId, forms the primary key of the
     * script rows served under "sc".
     */
    private static final String  FILE_JES_SCRIPT_FOR_WHAT = "JES_RESOURCE";

    @Autowired
    JesScriptMapper              jesScriptMapper;

    @Autowired
    FileExpandMapper             fileExpandMapper;

    /**
     * 读取classPath资源, .class文件不允许访问.
     */

    @RequestMapping(value = "getFile.html", params = { "classPath" })
    @ResponseBody
    public void getFile(HttpServletResponse response, @RequestParam("classPath") String classPath,
            @RequestParam(value = "fileType", required = false, defaultValue = "") String fileType) throws FileNotFoundException {
        // An empty fileType leaves the content type unset; "css" maps to text/css, and any other
        // value has its dots turned into slashes, so "text.plain" becomes "text/plain".
        if (!StringUtil.isEmpty(fileType)) {
            if ("css".equals(fileType)) {
                response.setContentType("text/css");
            } else {
                response.setContentType(fileType.replace('.', '/'));
            }
        }

        // The classPath value goes straight to the classpath builder with no ssId or format, so it
        // must already carry its extension; "vm.pub.a.js" is read as "vm/pub/a.js".
        byte[] resouceContent = getFileContent("cp", classPath, null, null);
        // Write failures are only logged; the handler returns normally.
        try {
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    // storageType:{cp,db,sc}

    @ResponseBody
    @RequestMapping(value = "/{storageType:cp|db|sc}/{ssId}/{key}.{formatType:gif|jpeg|png|jpg|ico}", produces = { "image/gif", "image/jpeg", "image/png",
            "image/x-icon" })
    public void getImageResource(HttpServletResponse response, @PathVariable("storageType") String storageType, @PathVariable("ssId") String ssId,
            @PathVariable("formatType") String formatType, @PathVariable("key") String key) throws FileNotFoundException {
        // Lowercased so the comparisons below and the cache key see one spelling per format.
        formatType = formatType.toLowerCase();
        // For cp the key from the path lacks its extension, so it is added back:
        // /cp/s1/img.logo.png gives "img.logo.png", later resolved as "img/logo.png".
        key = checkClassPathFileKey(storageType, key, formatType);
        // Both "jpeg" and "jpg" map to image/jpeg and dotted variants are accepted too; any other
        // value is logged and raised as FileNotFoundException before any lookup.
        if ("gif".equals(formatType) || ".gif".equals(formatType)) {
            response.setContentType("image/gif");
        } else if ("jpeg".equals(formatType) || ".jpeg".equals(formatType) || "jpg".equals(formatType) || ".jpg".equals(formatType)) {
            response.setContentType("image/jpeg");
        } else if ("png".equals(formatType) || ".png".equals(formatType)) {
            response.setContentType("image/png");
        } else if ("ico".equals(formatType) || ".ico".equals(formatType)) {
            response.setContentType("image/x-icon");
        } else {
            FileController.logger.error("function getImageFile() formatType is (" + formatType + ") not support");
            throw new FileNotFoundException("该请求不支持格式为(" + formatType + ")格式的图片");
        }

        // formatType is passed on only to become part of the cache key.
        byte[] resouceContent = getFileContent(storageType, key, ssId, formatType);
        try {
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{storageType:cp|db|sc}/{ssId}/{key}.css", produces = { "text/css" })
    public void getCssResource(HttpServletResponse response, @PathVariable("storageType") String storageType, @PathVariable("ssId") String ssId,
            @PathVariable("key") String key) throws FileNotFoundException {
        // The css, js and html handlers pass a null format, which getFileContent turns into "",
        // while the extension still reaches cp lookups through the key.
        key = checkClassPathFileKey(storageType, key, "css");
        byte[] resouceContent = getFileContent(storageType, key, ssId, null);
        try {
            // The content type is set before writing, since headers can no longer change once the
            // output has been committed.
            response.setContentType("text/css");
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{storageType:cp|db|sc}/{ssId}/{key}.js", produces = { "application/x-javascript" })
    public void getJsResource(HttpServletResponse response, @PathVariable("storageType") String storageType, @PathVariable("ssId") String ssId,
            @PathVariable("key") String key) throws FileNotFoundException {
        key = checkClassPathFileKey(storageType, key, "js");
        byte[] resouceContent = getFileContent(storageType, key, ssId, null);
        try {
            response.setContentType("application/x-javascript");
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/{storageType:cp|db|sc}/{ssId}/{key}.html", produces = { "text/html" })
    public void getHtmlResource(HttpServletResponse response, @PathVariable("storageType") String storageType, @PathVariable("ssId") String ssId,
            @PathVariable("key") String key) throws FileNotFoundException {
        key = checkClassPathFileKey(storageType, key, "html");
        byte[] resouceContent = getFileContent(storageType, key, ssId, null);
        try {
            response.setContentType("text/html");
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    /**
     * Sends whatever extension matched as application/octet-stream; for cp the formatType is
     * appended to the key as in the image handler.
     */
    @ResponseBody
    @RequestMapping(value = "/{storageType:cp|db|sc}/{ssId}/{key}.{formatType}")
    public void getBinResource(HttpServletResponse response, @PathVariable("storageType") String storageType, @PathVariable("ssId") String ssId,
            @PathVariable("formatType") String formatType, @PathVariable("key") String key) throws FileNotFoundException {
        key = checkClassPathFileKey(storageType, key, formatType);
        byte[] resouceContent = getFileContent(storageType, key, ssId, formatType);
        try {
            response.setContentType("application/octet-stream");
            response.getOutputStream().write(resouceContent);
            response.flushBuffer();
        } catch (IOException e) {
            FileController.logger.error("", e);
        }
    }

    /**
     * Central lookup shared by all handlers: the storage code picks the builder, the cache or a
     * direct call produces the bytes, and an empty outcome becomes FileNotFoundException.
     */
    private byte[] getFileContent(final String storageType, final String key, final String ssId, String formatType) throws FileNotFoundException {
        // Normalized to "" so the cache key is always joined from four non-null parts.
        if (null == formatType) {
            formatType = "";
        }
        ObjectBuilder<byte[]> resourceBuilder = null;
        if ("cp".equals(storageType)) {
            resourceBuilder = getObjectBuilder4ClassPath(key);
        } else if ("db".equals(storageType)) {
            resourceBuilder = getObjectBuilder4FileEx(ssId, key);
        } else if ("sc".equals(storageType)) {
            resourceBuilder = getObjectBuilder4JesScript(ssId, key);
        }
        // Reached only for a storage code other than cp, db or sc; the path patterns restrict the
        // code, and getFile always passes "cp".
        if (null == resourceBuilder) {
            FileController.logger.error(" - 未找到有效的资源");
            throw new FileNotFoundException("未找到有效的资源(ssId=" + ssId + ";storageType=" + storageType + ";fileKey=" + key + ")");
        }
        byte[] resouceContent;
        // Elsewhere the bytes are looked up in the JES_RESOURCE_INCLASSPATH cache under
        // storageType, ssId, key and format joined by StringUtil.safeJoin, with the builder handed
        // over to produce them.
        if (JesConfig.isDevEnv()) {
            // 开发环境不使用缓存
            resouceContent = resourceBuilder.getObject();
        } else {
            resouceContent = CacheUtil.getCacheValue("JES_RESOURCE_INCLASSPATH", StringUtil.safeJoin(storageType, ssId, key, formatType), resourceBuilder);
        }
        // The classpath builder signals a missing resource with an empty array, and the db and sc
        // builders with null; both cases end here as FileNotFoundException.
        if (null == resouceContent || 0 == resouceContent.length) {
            FileController.logger.error(" 未找到有效的资源");
            throw new FileNotFoundException("未找到有效的资源(ssId=" + ssId + ";storageType=" + storageType + ";fileKey=" + key + ")");
        }
        return resouceContent;
    }

    /**
     * Turns a dotted key into a classpath path and returns a builder that reads it through the
     * current thread's context class loader.
     */
    private ObjectBuilder<byte[]> getObjectBuilder4ClassPath(String fileKey) {
        final String resouceClassPath;
        // All dots except the last become slashes: "js.lib.util.js" has 3 dots, so the first 2 are
        // replaced, giving "js/lib/util.js"; a key with one dot or none is left as is.
        Matcher m = PATTERN_P.matcher(fileKey);
        int count = 0;
        while (m.find()) {
            count++;
        }
        // 除最后一个点(扩展名)外, 其余的点都视为路径分隔符
        if (0 < count) {
            for (int i = 0; i < count - 1; i++) {
                fileKey = fileKey.replaceFirst("\\.", "/");
            }
        }
        // The check runs on the converted, lowercased key and throws while the builder is being
        // created, so a key such as "Config.XML" is refused before any cache lookup or read.
        String lowerKey = fileKey.toLowerCase();
        if (lowerKey.endsWith(".class") || lowerKey.endsWith(".properties") || lowerKey.endsWith(".xml") || lowerKey.endsWith(".yml")
                || lowerKey.endsWith(".yaml")) {
            throw new AccessControlException("The file can't be accessed!");
        } else {
            resouceClassPath = fileKey;
        }
        ObjectBuilder<byte[]> resourceBuilder = new ObjectBuilder<byte[]>() {
            @Override
            public byte[] getObject() {
                InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(resouceClassPath);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                try {
                    // A missing resource is logged and yields an empty array rather than null.
                    if (is != null) {
                        IOUtil.copy(is, buffer);
                    } else {
                        FileController.logger.error("资源不存在 - classPath=" + resouceClassPath, new FileNotFoundException(resouceClassPath));
                    }
                } catch (IOException e) {
                    FileController.logger.error("", e);
                } finally {
                    IOUtil.closeQuietly(is);
                }
                return buffer.toByteArray();
            }
        };
        return resourceBuilder;
    }

    /**
     * Returns a builder that loads the stored blob for ssId and key via getFileImg; a missing row
     * or an empty blob is logged and gives null.
     */
    private ObjectBuilder<byte[]> getObjectBuilder4FileEx(final String ssId, final String fileKey) {
        ObjectBuilder<byte[]> resourceBuilder = new ObjectBuilder<byte[]>() {
            @Override
            public byte[] getObject() {
                FileExpand fileExpand = fileExpandMapper.getFileImg(ssId, fileKey);
                if (null == fileExpand || null == fileExpand.getFileBlob() || 0 == fileExpand.getFileBlob().length) {
                    FileController.logger.error("资源不存在 - ssId=" + ssId + ",fileKey=" + fileKey, new FileNotFoundException("ssId=" + ssId + ",fileKey=" + fileKey));
                    return null;
                } else {
                    return fileExpand.getFileBlob();
                }
            }
        };
        return resourceBuilder;
    }

    /**
     * Returns a builder that reads one script row keyed by ssId, JES_RESOURCE and the key as
     * resId, and returns its text as UTF-8 bytes; a missing row or blank text gives null.
     */
    private ObjectBuilder<byte[]> getObjectBuilder4JesScript(final String ssId, final String fileKey) {
        ObjectBuilder<byte[]> resourceBuilder = new ObjectBuilder<byte[]>() {
            @Override
            public byte[] getObject() {
                JesScriptKey jesScriptKey = new JesScriptKey();
                jesScriptKey.setSsId(ssId);
                jesScriptKey.setForWhat(FILE_JES_SCRIPT_FOR_WHAT);
                jesScriptKey.setResId(fileKey);
                JesScript jesScript = jesScriptMapper.selectByPrimaryKey(jesScriptKey);
                if (null == jesScript || StringUtils.isBlank(jesScript.getScriptContent())) {
                    FileController.logger.error("资源不存在 - ssId=" + ssId + ",resId=" + fileKey, new FileNotFoundException("ssId=" + ssId + ",resId=" + fileKey));
                    return null;
                } else {
                    try {
                        // Every Java platform supports UTF-8, so the catch branch is not expected
                        // to run.
                        return jesScript.getScriptContent().getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        FileController.logger.error("", e);
                        return null;
                    }
                }
            }
        };
        return resourceBuilder;
    }

    /**
     * Only cp keys get the extension, and only when it is absent: "app" with "js" becomes
     * "app.js", while "app.js" stays; db and sc keys are returned unchanged because their lookups
     * use the bare key.
     */
    private String checkClassPathFileKey(String storageType, String key, String formatType) {
        if ("cp".equals(storageType) && !key.endsWith("." + formatType)) {
            key += "." + formatType;
        }
        return key;
    }
}
