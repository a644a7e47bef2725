/*
 * Pairs an ssId with a fileKey. The two-argument constructor takes ssId first, and the empty one
 * leaves both null for the setters to fill.
 */
package jes.pub.entity;

public class FileExpandKey {

	private String ssId;
	private String fileKey;
	
	public FileExpandKey(){
		
	}
	
	public FileExpandKey(String ssId, String fileKey){
		this.ssId = ssId;
		this.fileKey = fileKey;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}
	
}
