/*
 * A plain data holder pairing a rank id with its name; updatetype tells the receiver whether to
 * add, change or delete the rank with that id.
 */
package com.mirero.ecloud.model;

/**
 * One rank of the organisation (updatetype 1 add, 2 change, 3 delete).
 */
public class UserRank {

	private int rankid;
	private String rankname;
	private int updatetype;

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public String getRankname() {
		return rankname;
	}

	public void setRankname(String rankname) {
		this.rankname = rankname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
