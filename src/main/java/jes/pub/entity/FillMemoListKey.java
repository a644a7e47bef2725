/*
 * Holds three strings and has only the default constructor, so all start null. theTimeStamp is
 * kept as plain text and is never parsed into a date here.
 */
package jes.pub.entity;

public class FillMemoListKey {

	private String subKey;
	private String theTimeStamp;
	private String userId;

	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}

	public String getTheTimeStamp() {
		return theTimeStamp;
	}

	public void setTheTimeStamp(String theTimeStamp) {
		this.theTimeStamp = theTimeStamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
