package com.mirero.ecloud.model;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A department in the department tree that ECloudApp keeps (getDeptTreeMap): its sub-departments, the count
 * of its users and the ids of its users that are online now.
 */
public class DeptTree {

	private DeptTree parent;
	private int deptid;
	private String deptname;
	private int totalofuser;
	private ArrayList<DeptTree> children = new ArrayList<DeptTree>();
	private HashSet<Integer> onlineuser = new HashSet<Integer>();

	public int getDeptid() {
		return deptid;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setTotalofuser(int totalofuser) {
		this.totalofuser = totalofuser;
	}

	public ArrayList<DeptTree> getChildren() {
		return children;
	}

	public HashSet<Integer> getOnlineuser() {
		return onlineuser;
	}

	public DeptTree(DeptTree parent, int deptid, String deptname) {
		this.parent = parent;
		this.deptid = deptid;
		this.deptname = deptname;
	}
}
