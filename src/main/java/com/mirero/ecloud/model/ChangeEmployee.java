package com.mirero.ecloud.model;

/**
 * One changed employee of an organisation update: the user and the kind of change (updateType 1 add, 2 change, 3 delete).
 */
public class ChangeEmployee {

	private int userid;
	private int updateType;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public ChangeEmployee() {
	}

	public ChangeEmployee(int userid, int updateType) {
		this.userid = userid;
		this.updateType = updateType;
	}
}
