/*
 * Adds a script body and five spare text columns to the inherited three-part key. scriptContent is
 * stored as given; nothing in this class records whether a row holds SQL or HTTL text.
 */
package jes.pub.entity;

/**
 * 脚本（jes_script 一行）。
 */
public class JesScript extends JesScriptKey {

	private String scriptContent;	// 脚本内容（SQL或HTTL文本）
	/**
	 * v1 to v5 are spare text columns with no meaning given here.
	 */
	private String v1;
	private String v2;
	private String v3;
	private String v4;
	private String v5;

	public String getScriptContent() {
		return scriptContent;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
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
