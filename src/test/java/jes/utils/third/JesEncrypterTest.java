/*
 * Runs one round trip per JES_ENCRYPTER value, reinitialising the global JesConfig each pass and
 * restoring the saved map afterwards.
 */
package jes.utils.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import jes.pub.runtime.JesConfig;

import org.junit.Test;

/**
 * JesEncrypter 按 JES_ENCRYPTER(DES/AES/ADV) 选算法; 坏密文返回 null.
 */
public class JesEncrypterTest {

	@Test
	public void algorithmByConfig() {
		// Copied before any init so the finally block can restore the shared config.
		HashMap<String, String> saved = new HashMap<String, String>(JesConfig.getInnerMap());
		try {
			for (String algorithm : new String[] { "DES", "AES", "ADV" }) {
				HashMap<String, String> config = new HashMap<String, String>(saved);
				config.put("JES_ENCRYPTER", algorithm);
				JesConfig.init(config);
				String c = JesEncrypter.encrypt("KIT 文本", "kit-key");
				assertEquals(algorithm, "KIT 文本", JesEncrypter.decrypt(c, "kit-key"));
				assertNull(algorithm, JesEncrypter.decrypt("KIT", "kit-key"));
				// Cutting two characters gives a truncated ciphertext that must also decrypt to
				// null.
				assertNull(algorithm, JesEncrypter.decrypt(c.substring(0, c.length() - 2), "kit-key"));
				if ("ADV".equals(algorithm)) {
					assertEquals("KIT 文本", ADVEncrypter.decrypt(c, "kit-key"));
					assertNull(JesEncrypter.decrypt(c, "other"));
				}
			}
		} finally {
			JesConfig.init(saved);
		}
	}
}
