/*
 * Encrypts strings to upper-case hex text made of a random IV followed by the ciphertext, and
 * decrypts that text again; subclasses supply the key through makeKey and the IV parameters
 * through paramSpec. encrypt draws a fresh IV from the shared SecureRandom, runs the plaintext
 * through the transformation and puts the IV in front of the result. decrypt splits the IV off the
 * front of the decoded bytes and decrypts the rest with the same transformation. Encryption errors
 * become IllegalStateException, while bad input or a failed decryption gives null.
 */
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
abstract class IvCipher {

	/**
	 * One generator is shared by all instances.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String name;
	private final String transformation;
	/**
	 * This many IV bytes are written in front of the ciphertext and read back from there, for
	 * example 8 for DES/CBC.
	 */
	private final int ivLength;

	IvCipher(String name, String transformation, int ivLength) {
		this.name = name;
		this.transformation = transformation;
		this.ivLength = ivLength;
	}

	/** 由字符串密钥生成算法密钥 */
	abstract Key makeKey(String key) throws GeneralSecurityException;

	/** 由 IV 字节生成算法参数 */
	abstract AlgorithmParameterSpec paramSpec(byte[] iv, int offset, int length);

	/**
	 * 字符串密钥的 SHA-256 摘要的前 length 字节。
	 */
	static byte[] digest(String key, int length) throws GeneralSecurityException {
		// The IllegalArgumentException is not caught by encrypt or decrypt, which catch only
		// GeneralSecurityException, so an empty key reaches the caller even from decrypt.
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("密钥不能为空");
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		// copyOf cuts the 32-byte SHA-256 digest down to length, for example 8 bytes for
		// DESKeySpec.DES_KEY_LEN.
		return Arrays.copyOf(digest, length);
	}

	/**
	 * 用 key 加密；source 为 null 时返回 null。
	 */
	String encrypt(String source, String key) {
		if (source == null) {
			return null;
		}
		try {
			byte[] iv = new byte[ivLength];
			// Each call uses a new random IV, so encrypting the same text twice gives different
			// hex.
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, makeKey(key), paramSpec(iv, 0, ivLength));
			byte[] encrypted = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
			// copyOf copies the IV and also grows the array to hold IV plus ciphertext, and the
			// next line fills in the tail; for DES, a 5-byte plaintext pads to 8 bytes, giving 16
			// bytes or 32 hex characters.
			byte[] out = Arrays.copyOf(iv, ivLength + encrypted.length);
			System.arraycopy(encrypted, 0, out, ivLength, encrypted.length);
			return ByteStringUtil.byte2hex(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(name + "加密失败", e);
		}
	}

	/**
	 * 用 key 解密 encrypt 的结果；encrypted 为 null、不是这种密文或密钥不匹配时返回 null。
	 */
	String decrypt(String encrypted, String key) {
		if (encrypted == null) {
			return null;
		}
		String hex = encrypted.trim();
		// Odd-length hex and text holding no more than ivLength bytes are rejected before
		// decoding, so DES needs at least 18 hex characters; plain text such as an unencrypted
		// setting returns null here.
		if (!ByteStringUtil.isHexString(hex) || hex.length() % 2 != 0 || hex.length() / 2 <= ivLength) {
			return null;
		}
		byte[] data = ByteStringUtil.hex2byte(hex.getBytes(StandardCharsets.US_ASCII));
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			// The IV comes from the first ivLength decoded bytes, and the ciphertext starts right
			// after them.
			cipher.init(Cipher.DECRYPT_MODE, makeKey(key), paramSpec(data, 0, ivLength));
			return new String(cipher.doFinal(data, ivLength, data.length - ivLength), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Padding or block-length errors, which a wrong key or damaged text usually cause, are
			// returned as null rather than thrown.
			return null;
		}
	}
}
