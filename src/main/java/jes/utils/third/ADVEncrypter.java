package jes.utils.third;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 增强型字符串加解密(JES_ENCRYPTER=ADV 时由 JesEncrypter 选用)：AES-256/GCM，带完整性校验，
 * 密文被改动或密钥不对时解密一定失败。
 * <p>
 * 密文：12 字节随机 nonce + GCM 密文(含 16 字节认证标签)的大写十六进制文本(见 IvCipher)，
 * 密钥为字符串密钥的 SHA-256 摘要。
 * </p>
 */
public abstract class ADVEncrypter {

	private static final IvCipher CIPHER = new IvCipher("ADV", "AES/GCM/NoPadding", 12) {
		Key makeKey(String key) throws GeneralSecurityException {
			// All 32 digest bytes are used, so this is AES-256. The same string key gives a
			// different key here than in AESEncrypter.
			return new SecretKeySpec(digest(key, 32), "AES");
		}

		AlgorithmParameterSpec paramSpec(byte[] iv, int offset, int length) {
			// 128 is the tag length in bits. The 16-byte tag is appended on encrypt and checked on
			// decrypt.
			return new GCMParameterSpec(128, iv, offset, length);
		}
	};

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	public static String encrypt(String source, String key) {
		return CIPHER.encrypt(source, key);
	}

	/**
	 * 用 key 解密 encrypt 的结果；encrypted 为 null、不是密文、被改动或密钥不匹配时返回 null。
	 */
	public static String decrypt(String encrypted, String key) {
		return CIPHER.decrypt(encrypted, key);
	}
}
