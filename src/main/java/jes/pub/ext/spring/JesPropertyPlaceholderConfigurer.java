/*
 * Placeholder configurer that passes the JDBC url, user name and password values through
 * EncryptUtil.decrypt before Spring substitutes them, and turns a missing jndi value into an empty
 * string with a warning.
 */
package jes.pub.ext.spring;

import java.util.HashSet;
import java.util.Properties;

import jes.utils.EncryptUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * jes使用的 PropertyPlaceholderConfigurer,当值是用户名密码链接地址时,自动解密.
 *
 */
public class JesPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

    private static final Logger logger = Logger.getLogger(JesPropertyPlaceholderConfigurer.class);

    /** 加密项的占位符. */
    private static final HashSet<String> ENCRYPT_NAMES = new HashSet<String>();

    /**
     * Placeholders whose missing value becomes an empty string instead of null.
     */
    private static final HashSet<String> JES_NAMES = new HashSet<String>();


    static {
        ENCRYPT_NAMES.add("jdbc.url");
        ENCRYPT_NAMES.add("jdbc.username");
        ENCRYPT_NAMES.add("jdbc.password");
        JES_NAMES.add("jndi");
    }

    @Override
    protected String resolvePlaceholder(String placeholder, Properties props) {

        String source = super.resolvePlaceholder(placeholder, props);

        // Encrypted names return here, before the null check below applies.
        if (ENCRYPT_NAMES.contains(placeholder)) {
            //解密
            String decryptString = getJesString(source);
            return decryptString;
        }

        if (JES_NAMES.contains(placeholder) && source == null) {
            logger.warn("placeholder :" + placeholder + " is null !!!");
            source = "";
        }
        return source;
    }

    /**
     * <p>
     * decrypt: 解密函数
     * </p>
     * 
     * @param source
     *            source
     * @return decrypt
     */
    public static String getJesString(String source) {
        String decryptString = EncryptUtil.decrypt(source);
        // When decrypt yields null, the value is kept exactly as written.
        if (decryptString == null) {
            decryptString = source;
        }
        return decryptString;
    }
}
