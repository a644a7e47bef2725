/*
 * Checks the DES helper with the default key and with a supplied key, including the null results
 * for bad input. It then builds a triple-DES ciphertext with the JCE and decrypts it through the
 * 3DES decrypter, checks key encoding on two fixed inputs, and expects IllegalArgumentException
 * for non-hex input.
 */
package jes.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jes.utils.third.ByteStringUtil;

import org.junit.Test;

/**
 * 加解密: EncryptUtil(DES, 缺省或指定密钥), HSBC 3DES 解密与密钥合成; 只用自造的文本.
 */
public class EncryptUtilTest {

	@Test
	public void desRoundTripAndBadCipherText() {
		String c = EncryptUtil.encrypt("KIT 密码");
		// Encrypting the same text twice gives different output, and decrypt still recovers the
		// text.
		assertNotEquals(c, EncryptUtil.encrypt("KIT 密码"));
		assertEquals("KIT 密码", EncryptUtil.decrypt(c));
		String k = EncryptUtil.encrypt("KIT", "kit-key");
		assertEquals("KIT", EncryptUtil.decrypt(k, "kit-key"));
		// A wrong key yields some other text rather than an exception.
		assertNotEquals("KIT", EncryptUtil.decrypt(k, "other-key"));
		// Non-hex input, a truncated ciphertext and null all give null instead of throwing.
		assertNull(EncryptUtil.decrypt("not hex"));
		assertNull(EncryptUtil.decrypt(c.substring(0, c.length() - 2)));
		assertNull(EncryptUtil.decrypt(null));
	}

	@Test
	public void hsbcTripleDes() throws Exception {
		String key32 = "0123456789ABCDEFFEDCBA9876543210";
		// 32 hex characters become a 16-byte key, which is stretched to 24 bytes by repeating its
		// first 8 bytes.
		byte[] k = ByteStringUtil.hex2byte(key32.getBytes());
		byte[] k24 = new byte[24];
		System.arraycopy(k, 0, k24, 0, 16);
		System.arraycopy(k, 0, k24, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		// A zero IV with NoPadding requires the input to be exactly one 8-byte block.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"), new IvParameterSpec(new byte[8]));
		byte[] en = cipher.doFinal(new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0xFF });
		assertEquals("1234567", HSBC3DESEncrypter.decrypt(ByteStringUtil.byte2hex(en), key32));

		String zeros = "00000000000000000000000000000000";
		assertEquals("01010101010101010101010101010101", HSBC3DESEncrypter.encodeKey32(zeros + zeros));
		assertEquals("10230101010101010101010101010101", HSBC3DESEncrypter.encodeKey32("1122" + zeros.substring(4) + "0001" + zeros.substring(4)));
		try {
			HSBC3DESEncrypter.decrypt("XYZ", key32);
			// Reached only if decrypt fails to throw, so the test fails instead of passing
			// silently.
			throw new AssertionError();
		} catch (IllegalArgumentException e) {
		}
	}
}
