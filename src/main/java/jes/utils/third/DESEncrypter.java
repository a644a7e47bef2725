package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 字符串加解密(JesEncrypter 的缺省算法，EncryptUtil 也委托给本类)。
 * <p>
 * 密文格式：大写十六进制文本 = 8 字节随机 IV + DES/CBC/PKCS5Padding 密文，可直接放进 URL 和 Cookie。
 * 任意长度的字符串密钥经 SHA-256 摘要取前 8 字节作为 DES 密钥。明文按 UTF-8 编码。
 * </p>
 */
public abstract class DESEncrypter {

	/**
	 * 缺省密钥(本项目新设)。用其他密钥加密的旧密文用它解不开。
	 */
	private static final String DEFAULT_KEY = "jes.Security#DES-default-key/2024";

	private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 8;

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 用缺省密钥加密。
	 */
	public static String encrypt(String source) {
		return encrypt(source, DEFAULT_KEY);
	}

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	public static String encrypt(String source, String key) {
		if (source == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			return ByteStringUtil.byte2hex(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("DES加密失败", e);
		}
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
		if (encrypted == null) {
			return null;
		}
		String hex = encrypted.trim();
		if (!ByteStringUtil.isHexString(hex) || hex.length() % 2 != 0 || hex.length() / 2 < IV_LENGTH * 2) {
			return null;
		}
		byte[] data = ByteStringUtil.hex2byte(hex.getBytes(StandardCharsets.US_ASCII));
		if ((data.length - IV_LENGTH) % 8 != 0) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	private static javax.crypto.SecretKey makeKey(String key) throws GeneralSecurityException {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("密钥不能为空");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		byte[] keyBytes = Arrays.copyOf(digest, DESKeySpec.DES_KEY_LEN);
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
	}
}
