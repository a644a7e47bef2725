/*
 * Holds a fileId and an ssId. The two-argument constructor takes fileId first, the reverse of
 * FileExpandKey, and since both are Strings, swapped arguments still compile.
 */
package jes.pub.entity;

public class FileList {

	private String fileId;
	private String ssId;

	public FileList() {
	}

	public FileList(String fileId, String ssId) {
		this.fileId = fileId;
		this.ssId = ssId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

}
