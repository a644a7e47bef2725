/*
 * Mutable bean for a notice's text columns. The five attachment bodies are carried only by the
 * subclass BillboardWithBLOBs, so loading a plain Billboard leaves out the binary data. Each
 * attNName pairs by number with attachmentN in the subclass, but nothing links them, so a name can
 * be set with no content or the reverse.
 */
package jes.pub.entity;

/**
 * 公告（jes_billboard 除附件BLOB外的字段）。
 */
public class Billboard {

	private String billId;	// 公告ID
	private String billTitle;	// 标题
	private String billBody;	// 内容
	private String userId;	// 发布人
	private String publishTime;	// 发布时间
	/**
	 * Plain text; this class does not parse or check the target list.
	 */
	private String publishTarget;	// 发布对象
	/**
	 * Plain text; expiry is compared by whatever reads it, not here.
	 */
	private String expiredTime;	// 过期时间
	/**
	 * The five names are separate fields, not a list. A sixth attachment would need a new field
	 * here and another in the subclass.
	 */
	private String att1Name;	// 附件1名称
	private String att2Name;	// 附件2名称
	private String att3Name;	// 附件3名称
	private String att4Name;	// 附件4名称
	private String att5Name;	// 附件5名称

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getBillTitle() {
		return billTitle;
	}

	public void setBillTitle(String billTitle) {
		this.billTitle = billTitle;
	}

	public String getBillBody() {
		return billBody;
	}

	public void setBillBody(String billBody) {
		this.billBody = billBody;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishTarget() {
		return publishTarget;
	}

	public void setPublishTarget(String publishTarget) {
		this.publishTarget = publishTarget;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getAtt1Name() {
		return att1Name;
	}

	public void setAtt1Name(String att1Name) {
		this.att1Name = att1Name;
	}

	public String getAtt2Name() {
		return att2Name;
	}

	public void setAtt2Name(String att2Name) {
		this.att2Name = att2Name;
	}

	public String getAtt3Name() {
		return att3Name;
	}

	public void setAtt3Name(String att3Name) {
		this.att3Name = att3Name;
	}

	public String getAtt4Name() {
		return att4Name;
	}

	public void setAtt4Name(String att4Name) {
		this.att4Name = att4Name;
	}

	public String getAtt5Name() {
		return att5Name;
	}

	public void setAtt5Name(String att5Name) {
		this.att5Name = att5Name;
	}
}
