/*
 * Key pair for a button made of ssId and buttonId; the two-argument constructor takes ssId first,
 * then the button id.
 */
package jes.pub.entity;

public class ButtonConfigKey {
	private String buttonId;
	private String ssId;
	
	public ButtonConfigKey(String ssId,String id){
		this.ssId=ssId;
		this.buttonId=id;
	}
	public ButtonConfigKey(){
		//无参构造函数
	}
	
	public String getButtonId() {
		return buttonId;
	}
	public void setButtonId(String buttonId) {
		this.buttonId = buttonId;
	}
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
	
}
