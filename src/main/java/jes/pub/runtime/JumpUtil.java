/*
 * Packs a subsystem id, a URL and a text into one string encrypted with the given user value. It
 * unpacks that string using the current login user's id. Any exception during decryption or
 * splitting gives a fixed about-page triple instead.
 */
package jes.pub.runtime;

import jes.tools.ThreeValues;
import jes.utils.StringUtil;
import jes.utils.third.JesEncrypter;

public class JumpUtil {
	public static String makeJumpUrl(String ssId,String url,String text, String only4User) {
		return JesEncrypter.encrypt(StringUtil.safeJoin(ssId, url,text), only4User);
	}

	public static ThreeValues<String,String,String> getJumpUrl(String encryptedUrl) {
		ThreeValues<String,String,String> r=new ThreeValues<>();
		String[] ssIdAndUrl;
		try {
			ssIdAndUrl = StringUtil.safeSplit(JesEncrypter.decrypt(encryptedUrl,LoginManager.getUserId()));
		} catch (Exception e) {
			ssIdAndUrl = new String[]{"BSYS","about.do?ssName=Jes&ssId=jes","about"};
		}
		r.setV1(ssIdAndUrl[0]);
		r.setV2(ssIdAndUrl[1]);
		r.setV3(ssIdAndUrl[2]);
		return r;
	}
}
