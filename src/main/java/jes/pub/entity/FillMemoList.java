/*
 * Adds memo text and one optional attachment to the inherited key. theFile stores the byte array
 * reference as given, and fileName is never derived from it.
 */
package jes.pub.entity;

/**
 * 填报备注（jes_fill_memo_list 一行）。
 */
public class FillMemoList extends FillMemoListKey {

	private String theMemo;	// 备注内容
	private byte[] theFile;	// 附件内容
	private String fileName;	// 附件名称

	public String getTheMemo() {
		return theMemo;
	}

	public void setTheMemo(String theMemo) {
		this.theMemo = theMemo;
	}

	public byte[] getTheFile() {
		return theFile;
	}

	public void setTheFile(byte[] theFile) {
		this.theFile = theFile;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
