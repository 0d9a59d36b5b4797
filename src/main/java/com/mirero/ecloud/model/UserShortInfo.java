package com.mirero.ecloud.model;

/**
 * A user with just id, name and sex, and the kind of change (updatetype) when a user sync hands it over.
 */
public class UserShortInfo {

	private int userid;
	private int sex;
	private String username;
	private int updatetype;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	public UserShortInfo() {
	}

	public UserShortInfo(int userid, String username, int sex, int updatetype) {
		this.userid = userid;
		this.username = username;
		this.sex = sex;
		this.updatetype = updatetype;
	}
}
