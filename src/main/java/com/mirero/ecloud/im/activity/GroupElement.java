/*
 * One row of the frequent-contacts screen: either a section header with child rows, or a single
 * group, contact or discussion group. Only id, title and type are fixed at construction. The other
 * fields are set afterwards and keep their defaults (null, 0 or false) until then.
 */
package com.mirero.ecloud.im.activity;

import java.util.ArrayList;

/**
 * 常用联系人界面的一项: 分组标题(type 1, 其下是子项)、固定群组(2)、常用联系人(3)、
 * 讨论组(5). 新建的项是展开的.
 */
public class GroupElement {

	/** 联系人 id、群组的 _id, 分组标题为 "" */
	private String id;
	private String title;
	private int type;
	/** 分组是否折叠 */
	private boolean fold = false;
	/** 分组下的子项 */
	private ArrayList<GroupElement> chileElement;
	/** 群组 id */
	private String groupid;
	/** 群组标记: 1 讨论组 */
	private int grouptag;
	/** 群组是否已删除 */
	private int status;
	private int sex;
	/** 联系人签名 */
	private String sign;

	public GroupElement(String id, String title, int type) {
		this.id = id;
		this.title = title;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public boolean isFold() {
		return fold;
	}

	public void setFold(boolean fold) {
		this.fold = fold;
	}

	/**
	 * Null until setChileElement is called, so callers must check it before iterating.
	 */
	public ArrayList<GroupElement> getChileElement() {
		return chileElement;
	}

	/**
	 * The list is stored as given, so later changes to it show up in this element.
	 */
	public void setChileElement(ArrayList<GroupElement> chileElement) {
		this.chileElement = chileElement;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public int getGrouptag() {
		return grouptag;
	}

	public void setGrouptag(int grouptag) {
		this.grouptag = grouptag;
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
