/*
 * A plain data holder for one user-in-department record: the ids of the user, department, rank,
 * position and region, plus the user's code, names, logo url and sex, and the change kind in
 * updatetype. Setters store values without checks, so fields stay 0 or null until set.
 */
package com.mirero.ecloud.model;

/**
 * One user in one department, with rank, position and region (im_dept_user), as the organisation sync hands it over.
 */
public class UserDept {

	/**
	 * Each object holds a single deptid, so a user in two departments needs two objects, and the
	 * user's own fields are repeated in both.
	 */
	private int userid;
	private int deptid;
	private int rankid;
	private int workid;
	private int areaid;
	private String usercode;
	private String username;
	private String usernameEn;
	private String logourl;
	private int sex;
	/**
	 * It starts at 0 until set; its value is not checked here, so any int the sync passes in is
	 * kept.
	 */
	private int updatetype;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public int getRankid() {
		return rankid;
	}

	public void setRankid(int rankid) {
		this.rankid = rankid;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
