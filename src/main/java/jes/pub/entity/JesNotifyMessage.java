/*
 * Mutable bean for one queued notification, holding its body, origin, creator, business type,
 * priority, importance and sending status. Every field is a String, so priority and importance
 * compare as text: "10" sorts before "9", and numeric order needs parsing first. sendTime and
 * sendFlag are set by whatever sends the message; nothing here updates them.
 */
package jes.pub.entity;

/**
 * 待发送通知（jes_notify_message 一行）。
 */
public class JesNotifyMessage {

	private String msgId;	// 消息ID
	private String sourceId;	// 来源ID
	private String createUser;	// 创建人
	private String msgBody;	// 内容
	private String createTime;	// 创建时间
	/**
	 * The getter and setter keep this spelling, and they define the bean property name.
	 */
	private String bussinessType;	// 业务类型
	private String priority;	// 优先级
	private String importance;	// 重要性
	/**
	 * Text like the other times; it is empty of meaning until a sender fills it.
	 */
	private String sendTime;	// 发送时间
	private String sendFlag;	// 发送标志
	private String ssId;	// 子系统ID
	/**
	 * v1 to v5 are spare text columns; this class gives them no meaning.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBussinessType() {
		return bussinessType;
	}

	public void setBussinessType(String bussinessType) {
		this.bussinessType = bussinessType;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(String sendFlag) {
		this.sendFlag = sendFlag;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getV1() {
		return v1;
	}

	public void setV1(String v1) {
		this.v1 = v1;
	}

	public String getV2() {
		return v2;
	}

	public void setV2(String v2) {
		this.v2 = v2;
	}

	public String getV3() {
		return v3;
	}

	public void setV3(String v3) {
		this.v3 = v3;
	}

	public String getV4() {
		return v4;
	}

	public void setV4(String v4) {
		this.v4 = v4;
	}

	public String getV5() {
		return v5;
	}

	public void setV5(String v5) {
		this.v5 = v5;
	}
}
