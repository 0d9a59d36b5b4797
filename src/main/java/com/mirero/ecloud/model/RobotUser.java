package com.mirero.ecloud.model;

/**
 * A robot account and its menu (as downloaded, stored by RobotDAO).
 */
public class RobotUser {

	private int userId;
	private String menu;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}
}
