/*
 * Adds file details and raw content to the ssId and fileKey pair inherited from FileExpandKey. It
 * only stores values and checks none of them.
 */
package jes.pub.entity;

import java.math.BigDecimal;

public class FileExpand extends FileExpandKey {
	
	private String filePath;
	private String lastModifyDate;
	private String fileDesc ;
	/**
	 * fileLength is a BigDecimal set independently of fileBlob, so nothing here keeps it equal to
	 * the array's length.
	 */
	private BigDecimal fileLength;
	private String fileName;
	private String appSupportUrl;
	/**
	 * The getter and setter pass the same array reference, so a change made through either side
	 * shows in the entity.
	 */
	private byte[] fileBlob;

	public String getAppSupportUrl() {
		return appSupportUrl;
	}

	public void setAppSupportUrl(String appSupportUrl) {
		this.appSupportUrl = appSupportUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public BigDecimal getFileLength() {
		return fileLength;
	}

	public void setFileLength(BigDecimal fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileBlob() {
		return fileBlob;
	}

	public void setFileBlob(byte[] fileBlob) {
		this.fileBlob = fileBlob;
	}
}
