/*
 * Holds one broadcast message as plain fields with a getter and setter for each. The setters store
 * values as given without checks, so strings stay null and ints 0 until set. The message links to
 * its conversation by chatid and carries its own receivers, reply count and one optional
 * attachment.
 */
package com.mirero.ecloud.model;

/**
 * One broadcast message of a broadcast conversation (im_broadcast_content).
 */
public class BroadcastContentModel {

	private int _id;
	private String chatid;
	/**
	 * A second id, typed String, next to the int row id _id; the two are set separately.
	 */
	private String broadcast_id;
	private String subject;
	private String content;
	private int contentType;
	/**
	 * Stored as an int, so a time kept here has to fit in 32 signed bits.
	 */
	private int chattime;
	private int sendFlag;
	private int userid;
	/**
	 * Kept apart from recivers: nothing here keeps this count equal to the number of receivers
	 * held in that string.
	 */
	private int reciverCount;
	private String recivers;
	private int replyCount;
	/**
	 * The four attachment fields are set one by one and never checked against each other. A
	 * message without an attachment leaves them null and 0.
	 */
	private String attachment;
	private String attachmentName;
	private int attachmentSize;
	private String attachmentUrl;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getBroadcast_id() {
		return broadcast_id;
	}

	public void setBroadcast_id(String broadcast_id) {
		this.broadcast_id = broadcast_id;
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

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getSendFlag() {
		return sendFlag;
	}

	public void setSendFlag(int sendFlag) {
		this.sendFlag = sendFlag;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getReciverCount() {
		return reciverCount;
	}

	public void setReciverCount(int reciverCount) {
		this.reciverCount = reciverCount;
	}

	public String getRecivers() {
		return recivers;
	}

	public void setRecivers(String recivers) {
		this.recivers = recivers;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public String getAttachmentUrl() {
		return attachmentUrl;
	}

	public void setAttachmentUrl(String attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
}
