/*
 * Holds one department record plus optional tree links: scalar fields with getter and setter
 * pairs, a parent reference that can only be set, and two child lists. The lists start as null and
 * are never created here. A screen building a tree must therefore call setChildrenDept and
 * setChildrenUser before adding to them.
 */
package com.mirero.ecloud.model;

import java.util.ArrayList;

/**
 * One department of the organisation (im_dept), with its sub-departments and users when a screen builds a tree.
 * edittype is the kind of change of a sync (3 delete), showlevel its hide type.
 */
public class DeptInfo {

	private int deptid;
	private String deptname;
	private String deptname_en;
	private String deptphone;
	private int parentid;
	private int sequence;
	private int edittype;
	private int showlevel;
	private DeptInfo parentDept;
	private ArrayList<DeptInfo> childrenDept;
	private ArrayList<UserShortInfo> childrenUser;

	public int getDeptid() {
		return deptid;
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getDeptname_en() {
		return deptname_en;
	}

	public void setDeptname_en(String deptname_en) {
		this.deptname_en = deptname_en;
	}

	public String getDeptphone() {
		return deptphone;
	}

	public void setDeptphone(String deptphone) {
		this.deptphone = deptphone;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getEdittype() {
		return edittype;
	}

	public void setEdittype(int edittype) {
		this.edittype = edittype;
	}

	public int getShowlevel() {
		return showlevel;
	}

	public void setShowlevel(int showlevel) {
		this.showlevel = showlevel;
	}

	/**
	 * Write-only: there is no getter, so the parent link is stored but cannot be read back through
	 * this class.
	 */
	public void setParentDept(DeptInfo parentDept) {
		this.parentDept = parentDept;
	}

	public ArrayList<DeptInfo> getChildrenDept() {
		return childrenDept;
	}

	/**
	 * Stores the caller's list itself, not a copy. Later changes to that list, or to the list
	 * getChildrenDept returns, show up in this department.
	 */
	public void setChildrenDept(ArrayList<DeptInfo> childrenDept) {
		this.childrenDept = childrenDept;
	}

	public ArrayList<UserShortInfo> getChildrenUser() {
		return childrenUser;
	}

	public void setChildrenUser(ArrayList<UserShortInfo> childrenUser) {
		// Same as the department list: the reference is kept, and it stays null until this is
		// called.
		this.childrenUser = childrenUser;
	}
}
