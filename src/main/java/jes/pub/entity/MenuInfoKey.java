/*
 * Composite key of a menu row, which MenuInfo inherits. It defines no equals or hashCode, so
 * collections compare instances by identity.
 */
package jes.pub.entity;

import java.io.Serializable;

/**
 * 菜单主键（jes_menu_info：MENU_ID + SS_ID）。
 */
public class MenuInfoKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuId;	// 菜单ID
	private String ssId;	// 子系统ID

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}
}
