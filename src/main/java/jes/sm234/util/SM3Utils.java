/*
 * Hashes a string with Bouncy Castle's SM3 digest and returns the 32-byte result as 64 hex
 * characters in the requested case.
 */
package jes.sm234.util;

import java.io.UnsupportedEncodingException;

import jes.pub.runtime.JesDebugException;
import org.bouncycastle.crypto.digests.SM3Digest;

import org.bouncycastle.util.encoders.Hex;

/**
 * SM3摘要算法；
 */
public class SM3Utils
{

	/**
	 * 计算字符串的SM3摘要，返回十六进制字符串。
	 * 
	 * @param source    字符串
	 * @param encoding  编码格式
	 * @param lowerCase 是否小写
	 * @return
	 */
	public static String sm3(String source, String encoding, boolean lowerCase) {
		byte[] md = new byte[32];
		byte[] sourceBytes;
		try {
			// An unknown encoding name is rethrown as the unchecked JesDebugException.
			sourceBytes = source.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			throw new JesDebugException(e.getMessage());
		}
		SM3Digest sm3 = new SM3Digest();
		sm3.update(sourceBytes, 0, sourceBytes.length);
		// doFinal writes all 32 digest bytes into md starting at offset 0.
		sm3.doFinal(md, 0);
		String s;
		try {
			// Hex.encode yields two characters per byte.
			s = new String(Hex.encode(md), encoding);
		} catch (UnsupportedEncodingException e) {
			throw new JesDebugException(e.getMessage());
		}
		if (lowerCase)
			return s.toLowerCase();
		else
			return s.toUpperCase();
	}

	public static void main(String[] args) throws UnsupportedEncodingException
	{
		System.out.println(SM3Utils.sm3("aaab", "gbk", true));

	}

}
