package com.mirero.ecloud.model;

/**
 * One entry of the "me" menu: its name, its code and its icon, with the count of unread items.
 */
public class MyMenuModel {

	private String menuName;
	private String menucode;
	private int iconRes;
	private int unReadCount;

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public String getMenucode() {
		return menucode;
	}

	public void setMenucode(String menucode) {
		this.menucode = menucode;
	}

	public int getIconRes() {
		return iconRes;
	}

	public void setIconRes(int iconRes) {
		this.iconRes = iconRes;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public MyMenuModel(String menuName, String menucode, int iconRes) {
		this.menuName = menuName;
		this.menucode = menucode;
		this.iconRes = iconRes;
	}
}
