/*
 * Adds a busType code and a param string to the DependInfoKey identity; no constructor is
 * declared, so the key fields start null.
 */
package jes.pub.entity;

public class DependInfo extends DependInfoKey{
	
	private String busType;//依赖区分是交易还是excel处理或者自定义( 1:交易 2:excel处理 3:自定义)
	private String param;//依赖参数,交易流水或excel的ssid

	public String getBusType() {
		return busType;
	}
	
	public void setBusType(String busType) {
		this.busType = busType;
	}
	
	public String getParam() {
		return param;
	}
	
	public void setParam(String param) {
		this.param = param;
	}
	
}
