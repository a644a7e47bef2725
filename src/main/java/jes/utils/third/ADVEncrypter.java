package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 增强型字符串加解密(JES_ENCRYPTER=ADV 时由 JesEncrypter 选用)：AES-256/GCM，带完整性校验，
 * 密文被改动或密钥不对时解密一定失败。
 * <p>
 * 密文格式：大写十六进制文本 = 12 字节随机 nonce + GCM 密文(含 16 字节认证标签)。
 * 字符串密钥的 SHA-256 摘要作为 256 位密钥。明文按 UTF-8 编码。
 * </p>
 */
public abstract class ADVEncrypter {

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static final int NONCE_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	public static String encrypt(String source, String key) {
		if (source == null) {
			return null;
		}
		try {
			byte[] nonce = new byte[NONCE_LENGTH];
			RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new GCMParameterSpec(TAG_BITS, nonce));
			byte[] encrypted = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[NONCE_LENGTH + encrypted.length];
			System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
			System.arraycopy(encrypted, 0, out, NONCE_LENGTH, encrypted.length);
			return ByteStringUtil.byte2hex(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("ADV加密失败", e);
		}
	}

	/**
	 * 用 key 解密 encrypt 的结果；encrypted 为 null 时返回 null。
	 * 
	 * @throws IllegalArgumentException
	 *             密文格式不对、被改动，或密钥不匹配
	 */
	public static String decrypt(String encrypted, String key) {
		if (encrypted == null) {
			return null;
		}
		String hex = encrypted.trim();
		if (!ByteStringUtil.isHexString(hex) || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("不是有效的ADV密文");
		}
		byte[] data = ByteStringUtil.hex2byte(hex.getBytes(StandardCharsets.US_ASCII));
		if (data.length < NONCE_LENGTH + TAG_BITS / 8) {
			throw new IllegalArgumentException("不是有效的ADV密文");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new GCMParameterSpec(TAG_BITS, data, 0, NONCE_LENGTH));
			byte[] plain = cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("ADV解密失败，密文被改动或密钥不正确", e);
		}
	}

	private static SecretKeySpec makeKey(String key) throws GeneralSecurityException {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("密钥不能为空");
		}
		return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
	}
}
