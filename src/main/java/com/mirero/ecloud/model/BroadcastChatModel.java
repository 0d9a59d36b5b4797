/*
 * Holds one broadcast conversation as plain fields. Each field is written through a setter and,
 * apart from the row id, read through a matching getter. Nothing is checked, so strings stay null
 * and ints 0 until set.
 */
package com.mirero.ecloud.model;

/**
 * One broadcast conversation of the broadcast list (im_broadcast_chat).
 */
public class BroadcastChatModel {

	private int _id;
	private String chatid;
	private String subject;
	private String content;
	private int contentType;
	private int sendTime;
	/**
	 * All senders are held in one String rather than a list.
	 */
	private String sendUsers;
	/**
	 * Like the other ints this count starts at 0, so an unset count and a count of zero look the
	 * same.
	 */
	private int replyCount;
	private int userid;

	public void set_id(int _id) {
		this._id = _id;
	}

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public String getSendUsers() {
		return sendUsers;
	}

	public void setSendUsers(String sendUsers) {
		this.sendUsers = sendUsers;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
