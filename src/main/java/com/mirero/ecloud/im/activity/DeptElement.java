/*
 * Holds one node of a tree shown in department and contact lists: a department, contact, group,
 * recent entry or label, told apart by elementType. Each node links up through parentElement and
 * down through childElement. It also carries list state such as fold, checked and checkEnable.
 * Only id and elementType are fixed at construction; every other field can change through setters.
 */
package com.mirero.ecloud.im.activity;

import java.util.ArrayList;

public class DeptElement {
	/**
	 * These are the type codes for elementType; the constructor stores whatever int it is given
	 * without checking it against them.
	 */
	public static final int DEPT_TYPE = 0;
	public static final int CONTACT_TYPE = 1;
	public static final int RECENTGROUP_TYPE = 2;
	public static final int RECENTCONTACT_TYPE = 3;
	public static final int LABEL_TYPE = 4;
	public static final int GROUP_TYPE = 5;
	private final int id;
	private String title;
	private final int elementType;
	/**
	 * Depth in the tree as set by the caller; nothing in this class derives it from the parent
	 * chain.
	 */
	private int elementLevel;
	private String elementRemark;
	private boolean fold = false;
	/**
	 * Null until setChildElements is called; the getter returns the stored list itself, so changes
	 * made through it change this node.
	 */
	private ArrayList<DeptElement> childElement;
	private DeptElement parentElement;
	private boolean checked;
	/**
	 * New nodes are checkable and unchecked by default.
	 */
	private boolean checkEnable = true;
	private int status = 0;
	private int sex;
	private int hideType;
	private String stringid;
	private boolean showUserDept = false;


	
	
	
	public void setElementLevel(int elementLevel) {
		this.elementLevel = elementLevel;
	}

	public DeptElement(int id, String title, int elementType,
			int elementLevel, DeptElement parentElement) {
		super();
		this.id = id;
		this.title = title;
		this.elementLevel = elementLevel;
		this.elementType = elementType;
		this.parentElement = parentElement;
		showUserDept = false;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getElementType() {
		return elementType;
	}

	public int getElementLevel() {
		return elementLevel;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	public String getElementRemark() {
		return elementRemark;
	}

	public void setElementRemark(String elementRemark) {
		this.elementRemark = elementRemark;
	}

	public ArrayList<DeptElement> getChildElement() {
		return childElement;
	}

	/**
	 * Stores only the list reference; the children's parentElement links are not updated here.
	 */
	public void setChildElements(ArrayList<DeptElement> childElement) {
		this.childElement = childElement;
	}

	public DeptElement getParentElement() {
		return parentElement;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isCheckEnable() {
		return checkEnable;
	}

	public void setCheckEnable(boolean checkEnable) {
		this.checkEnable = checkEnable;
	}

	public void setParentElement(DeptElement parentElement) {
		this.parentElement = parentElement;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public String getStringid() {
		return stringid;
	}

	public void setStringid(String stringid) {
		this.stringid = stringid;
	}

	public boolean getShowUserDept() {
		return showUserDept;
	}

	public void setShowUserDept(boolean showUserDept) {
		this.showUserDept = showUserDept;
	}

}
