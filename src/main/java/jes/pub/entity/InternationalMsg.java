/*
 * Adds English and Chinese message text to the type, message key and ssId inherited from
 * InternationalMsgKey, so one object holds both language versions of one keyed message.
 */
package jes.pub.entity;

public class InternationalMsg extends InternationalMsgKey {
	
	private String messageEnContent;
	private String messageZhContent;

	public String getMessageEnContent() {
		return messageEnContent;
	}

	public void setMessageEnContent(String messageEnContent) {
		this.messageEnContent = messageEnContent;
	}

	public String getMessageZhContent() {
		return messageZhContent;
	}

	public void setMessageZhContent(String messageZhContent) {
		this.messageZhContent = messageZhContent;
	}

}
