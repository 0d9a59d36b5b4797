/*
 * Holds one chat message as plain fields with unchecked accessors, and can convert it into the
 * file entry for its attachment. toChatFileModel copies the sender, time, message id and
 * attachment fields into a new ChatFileModel. The reverse path, ChatFileModel.toChatContentModel,
 * builds a message and links the entry back through the package-private setFileModel, which
 * getFileModel then returns. Apart from message, every String field starts null and every number 0
 * until set.
 */
package com.mirero.ecloud.model;

import android.text.TextUtils;
import java.util.HashMap;

/**
 * One message of a chat (a row of im_chat_content), as the chat screens, the service and ChatDAO pass it around.
 * fromToFlag tells sent from received; sendflag and readflag the send and read state; contenttype the kind
 * (text, image, voice, file ...); attachment is the local path of the attached file, attachmentUrl its server path.
 */
public class ChatContentModel {

	private int id;
	private String chatid;
	private int selfid;
	private int userid;
	private String username;
	private int userSex;
	/**
	 * Message ids are long, so they pass into the file entry's long messageid without narrowing.
	 */
	private long msgid;
	private long srcMsgid;
	private String content;
	private int contenttype;
	private int chattime;
	private String chatdate;
	private int fromToFlag;
	private int sendflag;
	private int readflag;
	private int readtime;
	private int receipt;
	private int msgType;
	private String attachment;
	private String attachmentName;
	private int attachmentSize;
	private String attachmentUrl;
	private int isthumbnail;
	private int listenflag;
	/**
	 * The only field with an initial value: getMessage returns "" rather than null until
	 * setMessage is called. setMessage(null) still stores null.
	 */
	private String message = "";
	private int robot_flag;
	private int agent_flag;
	private String yhbyCount;
	private int yhbyReadTag;
	/**
	 * The setter keeps the caller's map itself and the getter hands out that same map, so a change
	 * made through either reference shows in the other.
	 */
	private HashMap<String, String> images;
	private String chatContent;
	private int grouptime;
	/**
	 * Stays false until set; toChatFileModel copies it into the entry.
	 */
	private boolean download;
	private ChatFileModel fileModel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getSelfid() {
		return selfid;
	}

	public void setSelfid(int selfid) {
		this.selfid = selfid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getSrcMsgid() {
		return srcMsgid;
	}

	public void setSrcMsgid(long srcMsgid) {
		this.srcMsgid = srcMsgid;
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

	public String getChatdate() {
		return chatdate;
	}

	public void setChatdate(String chatdate) {
		this.chatdate = chatdate;
	}

	public int getFromToFlag() {
		return fromToFlag;
	}

	public void setFromToFlag(int fromToFlag) {
		this.fromToFlag = fromToFlag;
	}

	public int getSendflag() {
		return sendflag;
	}

	public void setSendflag(int sendflag) {
		this.sendflag = sendflag;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	public int getReceipt() {
		return receipt;
	}

	public void setReceipt(int receipt) {
		this.receipt = receipt;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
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

	public int getIsthumbnail() {
		return isthumbnail;
	}

	public void setIsthumbnail(int isthumbnail) {
		this.isthumbnail = isthumbnail;
	}

	public int getListenflag() {
		return listenflag;
	}

	public void setListenflag(int listenflag) {
		this.listenflag = listenflag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRobot_flag() {
		return robot_flag;
	}

	public void setRobot_flag(int robot_flag) {
		this.robot_flag = robot_flag;
	}

	public int getAgent_flag() {
		return agent_flag;
	}

	public void setAgent_flag(int agent_flag) {
		this.agent_flag = agent_flag;
	}

	public String getYhbyCount() {
		return yhbyCount;
	}

	public void setYhbyCount(String yhbyCount) {
		this.yhbyCount = yhbyCount;
	}

	public int getYhbyReadTag() {
		return yhbyReadTag;
	}

	public void setYhbyReadTag(int yhbyReadTag) {
		this.yhbyReadTag = yhbyReadTag;
	}

	public HashMap<String, String> getImages() {
		return images;
	}

	public void setImages(HashMap<String, String> images) {
		this.images = images;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	/**
	 * Returns null unless setFileModel was called, as ChatFileModel.toChatContentModel does for
	 * the messages it builds.
	 */
	public ChatFileModel getFileModel() {
		return fileModel;
	}

	/**
	 * The file entry (im_file) for this message's attachment: owner is the logged-in user (selfid),
	 * the file is the attachment (local path, name, size, server path).
	 */
	public ChatFileModel toChatFileModel() {
		// A new entry on each call. Its id, fileLoadSize and expireFlag stay 0, select stays
		// false, and it is not linked back to this message, so two calls give two unrelated
		// objects.
		ChatFileModel model = new ChatFileModel();
		model.setOwnerid(selfid);
		model.setChatid(chatid);
		model.setMessageid(msgid);
		model.setSenderid(userid);
		model.setSenderTime(chattime);
		// Both null and an empty attachment become a null path, so the entry made here never gets
		// "" as its file path. attachmentName, by contrast, is copied as is, so "" stays "".
		model.setFilePath(TextUtils.isEmpty(attachment) ? null : attachment);
		model.setFileName(attachmentName);
		model.setFileSize(attachmentSize);
		model.setFileUrl(attachmentUrl);
		model.setDownload(download);
		// A round trip through ChatFileModel.toChatContentModel keeps the copied fields but sets
		// contenttype to 4, whatever it was here. It also drops username, readflag and the other
		// fields not copied.
		return model;
	}

	/**
	 * Package-private, so only code in this package can attach an entry; ChatFileModel passes
	 * itself here when it builds a message.
	 */
	void setFileModel(ChatFileModel fileModel) {
		this.fileModel = fileModel;
	}
}
