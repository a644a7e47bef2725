/*
 * Plain holder for one in-site message row: sender, recipient, body, send time, status flag, link
 * information and subsystem. Every value, including the time, is held as a string with no parsing
 * or checks, so the format rules belong to the code that fills and reads it.
 */
package jes.pub.entity;

/**
 * 站内消息（jes_message 一行）。
 */
public class Message {

	private String msgId;	// 消息ID
	private String fromUser;	// 发送人
	private String toUser;	// 接收人
	private String msgBody;	// 内容
	private String sendTime;	// 发送时间
	private String expiredFlag;	// 已读/过期标志
	/**
	 * Points to another message row by id; nothing here checks that such a row exists.
	 */
	private String baseMsgId;	// 原始消息ID
	/**
	 * Kept with urlKey as a pair of free strings; this class neither builds nor checks the link
	 * they describe.
	 */
	private String urlType;	// 链接类型
	private String urlKey;	// 链接Key
	private String ssId;	// 子系统ID

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getExpiredFlag() {
		return expiredFlag;
	}

	public void setExpiredFlag(String expiredFlag) {
		this.expiredFlag = expiredFlag;
	}

	public String getBaseMsgId() {
		return baseMsgId;
	}

	public void setBaseMsgId(String baseMsgId) {
		this.baseMsgId = baseMsgId;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
