/*
 * One menu row: it adds a name, a parent, a display flag, a URL and admin-only flags to the
 * inherited menuId/ssId key. It is comparable so that lists of menus can be sorted by that key.
 */
package jes.pub.entity;

/**
 * 菜单（jes_menu_info 一行）。
 */
public class MenuInfo extends MenuInfoKey implements Comparable<MenuInfo> {

	private static final long serialVersionUID = 1L;

	private String menuName;	// 菜单名称
	private String parentId;	// 上级菜单，空为目录
	private String display;	// 是否显示 Y/N
	private String menuUrl;	// 菜单URL
	private String sysAdminOnly;	// 仅技术管理员 Y/N
	private String ssAdminOnly;	// 仅业务管理员 Y/N
	private String showType;	// 显示方式

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public String getSysAdminOnly() {
		return sysAdminOnly;
	}

	public void setSysAdminOnly(String sysAdminOnly) {
		this.sysAdminOnly = sysAdminOnly;
	}

	public String getSsAdminOnly() {
		return ssAdminOnly;
	}

	public void setSsAdminOnly(String ssAdminOnly) {
		this.ssAdminOnly = ssAdminOnly;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	/**
	 * Menu order: by ssId, then by menuId (the order the menu queries use); nulls sort first.
	 */
	@Override
	public int compareTo(MenuInfo other) {
		// The subsystem is compared first, and the menu id decides only on a tie. For example,
		// (S1, M9) sorts before (S2, M1).
		int c = compare(getSsId(), other.getSsId());
		return c != 0 ? c : compare(getMenuId(), other.getMenuId());
	}

	/**
	 * Compares strings and allows nulls. A null sorts before any value and two nulls count as
	 * equal, so a missing id does not throw here. Non-null ids compare lexicographically, so "10"
	 * sorts before "9".
	 */
	private static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
