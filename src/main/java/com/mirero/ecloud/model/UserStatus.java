package com.mirero.ecloud.model;

/**
 * The presence of one user: online type and login (terminal) type.
 */
public class UserStatus {

	private int onLinetype;
	private int logintype;

	public int getOnLinetype() {
		return onLinetype;
	}

	public void setOnLinetype(int onLinetype) {
		this.onLinetype = onLinetype;
	}

	public int getLogintype() {
		return logintype;
	}

	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}
}
