package com.mirero.ecloud.model;

/**
 * One conversation (a row of im_chat): a single chat (chattype 0, chatid the other user's id) or a group
 * (chattype 1), with its last message, the count of unread messages and whether it is kept on top.
 */
public class ChatModel implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String chatid;
	private String subject;
	private int chattype;
	/** 3: a chat or group of users (the default); 0: default service group, 1: service account, 4: group assistant, 5: hot news. */
	private int grouptype = 3;
	private int userid;
	private int selfid;
	private int sex;
	private int creatorid;
	private int createTime;
	private String content;
	private int contenttype;
	private int chattime;
	private int unReadCount;
	private int isTop;
	/** 1: listed in the recent chats (as a new im_chat row by default), 0: hidden until a message comes. */
	private int is_show = 1;

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public int getGrouptype() {
		return grouptype;
	}

	public void setGrouptype(int grouptype) {
		this.grouptype = grouptype;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(int creatorid) {
		this.creatorid = creatorid;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContenttype() {
		return contenttype;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getIs_show() {
		return is_show;
	}

	public void setIs_show(int is_show) {
		this.is_show = is_show;
	}
}
