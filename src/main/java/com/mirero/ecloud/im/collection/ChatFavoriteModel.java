/*
 * Model of one favorite message, stored on top of the chat message model. It adds the original
 * sender, the source conversation, the send and favorite times, file details and the favorite
 * operation type. The message id and local file path reuse the inherited message id and attachment
 * fields, so the same object can be passed to code that works on chat messages.
 */
package com.mirero.ecloud.im.collection;

import com.mirero.ecloud.model.ChatContentModel;

/**
 * 一条收藏的消息(im_chat_collection 表的一行). 在聊天消息之上记录收藏的发送者、来源会话、
 * 收藏时间与操作类型; 收藏的文件路径即消息的附件路径, 收藏的消息 id 即消息 id,
 * 因此也可以交给按聊天消息工作的语音播放等.
 */
public class ChatFavoriteModel extends ChatContentModel {

	/** 列表中是否被选中 */
	private boolean select;
	/** 原消息的发送者 */
	private int serder;
	/** 是否来自群聊: 0 否 1 是 */
	private int isgroup;
	/** 来源会话 id */
	private String groupid;
	/** 原消息发送时间(秒) */
	private String sendtime;
	/** 文件名 */
	private String fileName;
	/** 文件大小 */
	private String filelen;
	/** 文件在服务器上的地址 */
	private String fileurl;
	/** 内容长度 */
	private int msg_size;
	/** 消息类型: 0 文本, 1 图片, 2 语音, 3 视频, 4 文件, 7 长文本 ... */
	private int msg_type;
	/** 收藏时间(秒) */
	private int updatetime;
	/** 收藏操作类型 */
	private int updatetype;

	/**
	 * Only list selection state, and it is not stored with the favorite.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Original sender; the field name is serder.
	 */
	public int getSerder() {
		return serder;
	}

	public void setSerder(int serder) {
		this.serder = serder;
	}

	/**
	 * 1 means the favorite came from a group chat and 0 a one-to-one chat; the group id below
	 * names that conversation.
	 */
	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	/**
	 * Reads the inherited message id, so getMsg_id and getMsgid always return the same value.
	 */
	public long getMsg_id() {
		return getMsgid();
	}

	/**
	 * Writes the inherited message id, so setting either name changes both.
	 */
	public void setMsg_id(long msg_id) {
		setMsgid(msg_id);
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilelen() {
		return filelen;
	}

	public void setFilelen(String filelen) {
		this.filelen = filelen;
	}

	/** 文件的本地路径 */
	public String getFileattachment() {
		// Reads the inherited attachment path, so a favorite file and its message attachment are
		// the same field.
		return getAttachment();
	}

	public void setFileattachment(String fileattachment) {
		setAttachment(fileattachment);
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getMsg_size() {
		return msg_size;
	}

	public void setMsg_size(int msg_size) {
		this.msg_size = msg_size;
	}

	/**
	 * Stored separately from any inherited message type, so setting one does not change the other.
	 */
	public int getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}

	/**
	 * Favorite time in seconds, held as an int, unlike sendtime, which is a String.
	 */
	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public int getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(int updatetype) {
		this.updatetype = updatetype;
	}
}
