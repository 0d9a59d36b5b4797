/*
 * A plain data holder for one region node; parentid holds the id of the enclosing region, so a
 * list of these forms a tree.
 */
package com.mirero.ecloud.model;

/**
 * One region of the organisation (updatetype 1 add, 2 change, 3 delete).
 */
public class UserRegion {

	private int regionid;
	private int parentid;
	private String regionname;
	private int updatetype;

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}

	/**
	 * This returns just the name, so widgets that print toString, such as ArrayAdapter, show it;
	 * the result is null if no name was set.
	 */
	@Override
	public String toString() {
		return regionname;
	}
}
