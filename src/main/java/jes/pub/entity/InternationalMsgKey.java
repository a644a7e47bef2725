/*
 * Names a message by three strings. Because equals and hashCode are not overridden, two keys with
 * the same values still count as different in hashed collections.
 */
package jes.pub.entity;

public class InternationalMsgKey {

	private String internationalType;
	private String messageKey;
	private String ssId;

	public String getInternationalType() {
		return internationalType;
	}

	public void setInternationalType(String internationalType) {
		this.internationalType = internationalType;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

}
