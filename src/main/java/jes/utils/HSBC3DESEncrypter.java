/*
 * Derives a two-key triple-DES key from 64 hex digits and decrypts one 8-byte block with it.
 * encodeKey32 XORs the two halves and sets odd parity on each byte, giving the 32-digit key that
 * decrypt(String,String) expects. decrypt widens that key to 24 bytes, runs DESede/CBC without
 * padding and reduces the 8 result bytes to 7 hex digits.
 */
package jes.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jes.utils.third.ByteStringUtil;

import org.apache.log4j.Logger;

/**
 * 加密系统，
 * 1、用64字符的Key与加密方法直接计算出32个字符的Key
 * 2、整个加密认为是单长度的3DES加密算法（本方法没有严格按照3DES（EDE）实现，）
 */
public class HSBC3DESEncrypter {
	private final static Logger logger = Logger.getLogger(HSBC3DESEncrypter.class);


	final static  byte[] IV = {0,0,0,0,0,0,0,0};

	/**
	 * With NoPadding, src must be a whole number of 8-byte blocks; the public decrypt always
	 * passes exactly one.
	 */
	private static byte[] decrypt(byte[] src, byte[] key) throws Exception {
		// --生成密钥
		SecretKey securekey = new SecretKeySpec(key, "DESede");
		// --Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		// --用密钥初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, new IvParameterSpec(IV));
		// --正式执行解密操作
		return cipher.doFinal(src);
	}

	/**
	 * Builds K1|K2|K1 for two-key triple DES: bytes 0-15 are copied as is, then bytes 0-7 again at
	 * offset 16.
	 */
	private static byte[] promotion16To24(byte[] inputKey) throws IllegalArgumentException{
		if (inputKey == null || inputKey.length!=16){
			throw new IllegalArgumentException("input error"); //$NON-NLS-1$
		}
		byte[] outputKey = new byte[24];
		System.arraycopy(inputKey, 0, outputKey, 0, 16);
		System.arraycopy(inputKey, 0, outputKey, 16, 8);
		return outputKey;
	}

	/**
	 * Prints each byte as two upper-case hex digits to standard output; both callers reach it on a
	 * failure path.
	 */
	private static void debugBytes(byte[] src){
		System.out.println(src.toString()+" debug: "); //$NON-NLS-1$
		for(int i =0;i<src.length;i++){
			String hexString = Integer.toHexString(src[i]&0xFF).toUpperCase();
			System.out.print((hexString.length()==1)?("0"+hexString+" "):(hexString+" ")); //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		System.out.println("\n"+src.toString()+" end. "); //$NON-NLS-1$ //$NON-NLS-2$

	}

	/**
	 * Keeps only the low four bits of the first seven bytes, one hex digit each, and drops the
	 * eighth byte; for example, a byte 0x35 contributes '5'.
	 */
	private static String parseResult(byte[] bytes){
		if(bytes.length!=8){
			debugBytes(bytes);
			throw new IllegalArgumentException("解密字符串结果应该是8位");
		}
		StringBuffer result = new StringBuffer();
		for(int i=0;i<7;i++){
			result.append(Integer.toHexString(bytes[i] & 0xF));
		}
		return result.toString();
	}

	private static void checkHex(String src,int length){
		if(src==null || src.length()!=length || !ByteStringUtil.isHexString(src)){
			throw new IllegalArgumentException("加密字符长度不是"+length+"位，或不是Hex字符串:"+src); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * A malformed en16 or key32 throws IllegalArgumentException before any cipher work, while a
	 * cipher failure is printed and logged and gives null.
	 */
	public static String decrypt(String en16,String key32){
		checkHex(en16,16);
		checkHex(key32,32);
		byte[] realKey = promotion16To24(ByteStringUtil.hex2byte(key32.getBytes()));
		byte[] realEn = ByteStringUtil.hex2byte(en16.getBytes());
		byte[] decrypted = null;
		try {
			decrypted = decrypt(realEn,realKey);
		} catch (Exception e) {
			debugBytes(realEn);
			e.printStackTrace();
			logger.warn("",e); //$NON-NLS-1$
		}

		return (decrypted==null)?null:parseResult(decrypted);
	}

	/**
	 * XORs byte by byte over the length of first, so second and third must be at least that long.
	 */
	private static byte[] combineKey(byte[] first,byte[] second,byte[] third){
		byte[] result = new byte[first.length];
		for(int i=0;i<result.length;i++){
			result[i] = (byte)(first[i]^second[i]^third[i]);
		}
		return result;
	}

	/**
	 * Sets odd parity per byte by flipping the lowest bit of any byte with an even count of one
	 * bits. For example, 0x12 (00010010, two ones) becomes 0x13, while 0x26 (three ones) stays.
	 * This relies on toBinary returning eight bits, because the low nibble is read from index 4.
	 */
	private static String forceOdd(String src){
		StringBuffer result = new StringBuffer();
		for(int i=0;i<(src.length()-1);i+=2){
			String hexLetter = src.substring(i,i+2);
			String bineryLetter = ByteStringUtil.toBinary(hexLetter,false,false);
			int countOfOne = StringUtil.containCharCount(bineryLetter,'1');
			if(countOfOne%2==0){
				result.append(hexLetter.charAt(0));
				String lowNibbleBits = bineryLetter.substring(4);
				if(lowNibbleBits.charAt(3)=='0'){
					lowNibbleBits = lowNibbleBits.substring(0,3)+'1';
				}else{
					lowNibbleBits = lowNibbleBits.substring(0,3)+'0';
				}
				result.append(ByteStringUtil.toHex(lowNibbleBits));
			}else{
				result.append(hexLetter);
			}
		}

		return result.toString();
	}

	public static String encodeKey32(String key64){
		checkHex(key64,64);
		byte[] zeroKey = ByteStringUtil.hex2byte("00000000000000000000000000000000".getBytes()); //$NON-NLS-1$
		// The 64 digits split into two 32-digit halves, each of which decodes to 16 bytes.
		byte[] keyPart1 = ByteStringUtil.hex2byte(key64.substring(0,32).getBytes());
		byte[] keyPart2 = ByteStringUtil.hex2byte(key64.substring(32).getBytes());
		byte[] combineKey = combineKey(keyPart1,keyPart2,zeroKey);
		String normarlKey = ByteStringUtil.byte2hex(combineKey);
		String foreceOddKey = forceOdd(normarlKey);
		return foreceOddKey;
	}

	public static void main(String[] args) throws Exception {
		System.out.println( HSBC3DESEncrypter.encodeKey32("YOUR_KEY64_PLACEHOLDER_1"));
		System.out.println( HSBC3DESEncrypter.encodeKey32("YOUR_KEY64_PLACEHOLDER_2"));
		System.out.println( HSBC3DESEncrypter.encodeKey32("3131313131313131313131313131313131313131313131313131313131313131"));
		System.out.println( HSBC3DESEncrypter.encodeKey32("YOUR_KEY64_PLACEHOLDER_3"));


	}

}
