/*
 * Static wrappers that hand encryption and decryption, with or without an explicit key, straight
 * to DESEncrypter; main prints one sample decryption and one sample encryption.
 */
package jes.utils;

import jes.utils.third.DESEncrypter;

public abstract class EncryptUtil{
	/**
	 * The one-argument forms leave the choice of key to DESEncrypter.
	 */
	public static final String decrypt(String encrypted){
		return DESEncrypter.decrypt(encrypted);
	}
	public static final String decrypt(String encrypted,String encryptKey){
		return DESEncrypter.decrypt(encrypted,encryptKey);
	}
	public static final String encrypt(String source){
		return DESEncrypter.encrypt(source);
	}
	public static final String encrypt(String source,String encryptKey){
		return DESEncrypter.encrypt(source,encryptKey);
	}
	
	public static void main(String[] argv){
		System.out.println(decrypt("1A6F02FA4CFB8B435027F155F5731E7AE301708ABBD77D07EA99869007E3DBDC"));
		System.out.println("lisence:=="+encrypt("**银行|开发版|2099-12-31")+"==");
	}
}
