package jes.utils.third;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 字符串加解密(JES_ENCRYPTER=AES 时由 JesEncrypter 选用)。
 * <p>
 * 密文：16 字节随机 IV + AES-128/CBC/PKCS5Padding 密文的大写十六进制文本(见 IvCipher)，
 * 密钥取字符串密钥 SHA-256 摘要的前 16 字节。
 * </p>
 */
public abstract class AESEncrypter {

	/**
	 * The 16-byte IV equals the AES block size, as CBC requires.
	 */
	private static final IvCipher CIPHER = new IvCipher("AES", "AES/CBC/PKCS5Padding", 16) {
		Key makeKey(String key) throws GeneralSecurityException {
			// Only the first 16 digest bytes are used, so this is AES-128. Ciphertexts are not
			// interchangeable with ADVEncrypter under the same string key.
			return new SecretKeySpec(digest(key, 16), "AES");
		}

		AlgorithmParameterSpec paramSpec(byte[] iv, int offset, int length) {
			return new IvParameterSpec(iv, offset, length);
		}
	};

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	public static String encrypt(String source, String key) {
		return CIPHER.encrypt(source, key);
	}

	/**
	 * 用 key 解密 encrypt 的结果；encrypted 为 null、不是密文或密钥不匹配时返回 null。
	 */
	public static String decrypt(String encrypted, String key) {
		return CIPHER.decrypt(encrypted, key);
	}
}
