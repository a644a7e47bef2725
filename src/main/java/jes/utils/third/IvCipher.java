package jes.utils.third;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * DES/AES/ADV 加密器共用的密文格式：大写十六进制文本 = 随机 IV(nonce) + 密文，可直接放进 URL 和 Cookie。
 * 明文按 UTF-8 编码；字符串密钥取其 SHA-256 摘要。
 */
final class IvCipher {

	/** 由 IV 字节生成算法参数 */
	interface ParamSpec {
		AlgorithmParameterSpec of(byte[] iv, int offset, int length);
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	private final String transformation;
	private final int ivLength;
	private final ParamSpec paramSpec;

	IvCipher(String transformation, int ivLength, ParamSpec paramSpec) {
		this.transformation = transformation;
		this.ivLength = ivLength;
		this.paramSpec = paramSpec;
	}

	/**
	 * 字符串密钥的 SHA-256 摘要的前 length 字节。
	 */
	static byte[] digest(String key, int length) throws GeneralSecurityException {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("密钥不能为空");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		return Arrays.copyOf(digest, length);
	}

	/**
	 * 加密；source 为 null 时返回 null。
	 */
	String encrypt(String source, Key key) throws GeneralSecurityException {
		if (source == null) {
			return null;
		}
		byte[] iv = new byte[ivLength];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec.of(iv, 0, ivLength));
		byte[] encrypted = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, ivLength + encrypted.length);
		System.arraycopy(encrypted, 0, out, ivLength, encrypted.length);
		return ByteStringUtil.byte2hex(out);
	}

	/**
	 * 解密 encrypt 的结果；encrypted 为 null、不是这种密文或密钥不匹配时返回 null。
	 */
	String decrypt(String encrypted, Key key) {
		if (encrypted == null) {
			return null;
		}
		String hex = encrypted.trim();
		if (!ByteStringUtil.isHexString(hex) || hex.length() % 2 != 0 || hex.length() / 2 <= ivLength) {
			return null;
		}
		byte[] data = ByteStringUtil.hex2byte(hex.getBytes(StandardCharsets.US_ASCII));
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key, paramSpec.of(data, 0, ivLength));
			return new String(cipher.doFinal(data, ivLength, data.length - ivLength), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
