/*
 * Extends SsAdminKey with a Short admin level and two admin strings. adminLevel is boxed, so it
 * stays null until set, and unboxing it before then throws.
 */
package jes.pub.entity;

public class SsAdmin extends SsAdminKey{
	
	private Short adminLevel ;
	private String techAdmin ;
	private String busAdmin ;
	
	public Short getAdminLevel() {
		return adminLevel;
	}
	public void setAdminLevel(Short adminLevel) {
		this.adminLevel = adminLevel;
	}
	public String getTechAdmin() {
		return techAdmin;
	}
	public void setTechAdmin(String techAdmin) {
		this.techAdmin = techAdmin;
	}
	public String getBusAdmin() {
		return busAdmin;
	}
	public void setBusAdmin(String busAdmin) {
		this.busAdmin = busAdmin;
	}

}
