/*
 * Extends Billboard with five raw byte arrays for attachment contents. Getters return and setters
 * store the array reference itself, so a caller that later changes the array also changes what
 * this bean holds.
 */
package jes.pub.entity;

/**
 * 公告连同附件内容（ATTACHMENT1..5）。
 */
public class BillboardWithBLOBs extends Billboard {

	/**
	 * May be null; nothing here checks it against the matching attachment name.
	 */
	private byte[] attachment1;	// 附件1
	private byte[] attachment2;	// 附件2
	private byte[] attachment3;	// 附件3
	private byte[] attachment4;	// 附件4
	private byte[] attachment5;	// 附件5

	public byte[] getAttachment1() {
		return attachment1;
	}

	public void setAttachment1(byte[] attachment1) {
		this.attachment1 = attachment1;
	}

	public byte[] getAttachment2() {
		return attachment2;
	}

	public void setAttachment2(byte[] attachment2) {
		this.attachment2 = attachment2;
	}

	public byte[] getAttachment3() {
		return attachment3;
	}

	public void setAttachment3(byte[] attachment3) {
		this.attachment3 = attachment3;
	}

	public byte[] getAttachment4() {
		return attachment4;
	}

	public void setAttachment4(byte[] attachment4) {
		this.attachment4 = attachment4;
	}

	public byte[] getAttachment5() {
		return attachment5;
	}

	public void setAttachment5(byte[] attachment5) {
		this.attachment5 = attachment5;
	}
}
