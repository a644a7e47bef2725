/*
 * Encrypts and decrypts strings with the algorithm named by the JES_ENCRYPTER setting, read on
 * every call: "AES", "ADV", or DES for any other value, including the "DES" default.
 */
package jes.utils.third;

import jes.pub.runtime.JesConfig;

import org.apache.log4j.Logger;

public class JesEncrypter {
	
	private static final Logger logger = Logger.getLogger(JesEncrypter.class);

	public static final String JES_ENCRYPT_KEY = "<ENCRYPT_KEY_PLACEHOLDER>";

	private static boolean useAES() {
		return "AES".equals(JesConfig.getConfigValue("JES_ENCRYPTER", "DES"));
	}

	private static boolean useADV() {
		return "ADV".equals(JesConfig.getConfigValue("JES_ENCRYPTER", "DES"));
	}

	/**
	 * Uses the class's fixed key constant.
	 */
	@Deprecated
	public static final String decrypt(String encrptString) {
		return decrypt(encrptString, JesEncrypter.JES_ENCRYPT_KEY);
	}

	/**
	 * Any exception from the chosen encrypter is logged at debug level and null is returned, so
	 * callers must check for null.
	 */
	public static final String decrypt(String encrptString, String key) {
		String result = null;
		try {
			if (useAES()) {
				result = AESEncrypter.decrypt(encrptString, key);
			} else if (useADV()) {
				result = ADVEncrypter.decrypt(encrptString, key);
			} else {
				result = DESEncrypter.decrypt(encrptString, key);
			}
		} catch (Exception e) {
			logger.debug(encrptString, e);
		}
		return result;
	}

	@Deprecated
	public static final String encrypt(String source) {
		return encrypt(source, JesEncrypter.JES_ENCRYPT_KEY);
	}

	/**
	 * Same algorithm choice and null-on-failure rule as decrypt.
	 */
	public static final String encrypt(String source, String key) {
		String result = null;
		try {
			if (useAES()) {
				result = AESEncrypter.encrypt(source, key);
			} else if (useADV()) {
				result = ADVEncrypter.encrypt(source, key);
			} else {
				result = DESEncrypter.encrypt(source, key);
			}
		} catch (Exception e) {
			// the plain text is not logged
			logger.debug("encrypt failed", e);
		}
		return result;
	}

}
