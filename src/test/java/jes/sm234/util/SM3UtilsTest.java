/*
 * Checks the SM3 helper: hex output in lower or upper case according to the flag, a charset
 * argument that changes the bytes hashed for non-ASCII text, and JesDebugException for an unknown
 * charset.
 */
package jes.sm234.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import jes.pub.runtime.JesDebugException;

import org.junit.Test;

/**
 * SM3 摘要(十六进制, 大小写可选, 按给定编码取字节).
 */
public class SM3UtilsTest {

	@Test
	public void digests() {
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SM3Utils.sm3("abc", "UTF-8", true));
		// ASCII text encodes to the same bytes in GBK and UTF-8, so only the letter case differs
		// from the line above.
		assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0", SM3Utils.sm3("abc", "GBK", false));
		assertNotEquals(SM3Utils.sm3("中文", "GBK", true), SM3Utils.sm3("中文", "UTF-8", true));
		try {
			SM3Utils.sm3("abc", "NO-SUCH", true);
			// Reached only when no exception was thrown; the expected JesDebugException is caught
			// and ignored.
			throw new AssertionError();
		} catch (JesDebugException e) {
		}
	}
}
