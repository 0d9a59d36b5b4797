/*
 * A plain data holder pairing a position id with its name; updatetype tells the receiver whether
 * to add, change or delete the position with that id.
 */
package com.mirero.ecloud.model;

/**
 * One position ("work") of the organisation (updatetype 1 add, 2 change, 3 delete).
 */
public class UserWork {

	private int workid;
	private String workname;
	private int updatetype;

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public String getWorkname() {
		return workname;
	}

	public void setWorkname(String workname) {
		this.workname = workname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
