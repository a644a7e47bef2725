package jes.utils.third;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 字符串加解密(JesEncrypter 的缺省算法，EncryptUtil 也委托给本类)。
 * <p>
 * 密文：8 字节随机 IV + DES/CBC/PKCS5Padding 密文的大写十六进制文本(见 IvCipher)，
 * 密钥取字符串密钥 SHA-256 摘要的前 8 字节。
 * </p>
 */
public abstract class DESEncrypter {

	/**
	 * 缺省密钥(本项目新设)。用其他密钥加密的旧密文用它解不开。
	 */
	private static final String DEFAULT_KEY = "jes.Security#DES-default-key/2024";

	/**
	 * The 8-byte IV equals the DES block size, as CBC requires.
	 */
	private static final IvCipher CIPHER = new IvCipher("DES", "DES/CBC/PKCS5Padding", 8) {
		Key makeKey(String key) throws GeneralSecurityException {
			// DES_KEY_LEN is 8. DES ignores the low parity bit of each byte, so only 56 of the 64
			// digest bits affect the key.
			byte[] keyBytes = digest(key, DESKeySpec.DES_KEY_LEN);
			return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		}

		AlgorithmParameterSpec paramSpec(byte[] iv, int offset, int length) {
			return new IvParameterSpec(iv, offset, length);
		}
	};

	/**
	 * 用缺省密钥加密。
	 */
	public static String encrypt(String source) {
		// Text encrypted here can only be decrypted with the same DEFAULT_KEY, i.e. through
		// decrypt(String).
		return encrypt(source, DEFAULT_KEY);
	}

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	public static String encrypt(String source, String key) {
		return CIPHER.encrypt(source, key);
	}

	/**
	 * 用缺省密钥解密。
	 */
	public static String decrypt(String encrypted) {
		return decrypt(encrypted, DEFAULT_KEY);
	}

	/**
	 * 用 key 解密 encrypt 的结果；encrypted 为 null、不是密文或密钥不匹配时返回 null
	 * (JesPropertyPlaceholderConfigurer 据此把明文配置值原样使用)。
	 */
	public static String decrypt(String encrypted, String key) {
		return CIPHER.decrypt(encrypted, key);
	}
}
