/*
 * Holds one file entry as plain fields with unchecked accessors, and turns it into a chat message
 * with toChatContentModel, the counterpart of ChatContentModel.toChatFileModel. The message built
 * there keeps a reference to this entry. Code holding the message can therefore reach and update
 * the entry through getFileModel.
 */
package com.mirero.ecloud.model;

/**
 * One file received or sent in a chat, as the file helper lists it (a row of im_file).
 */
public class ChatFileModel {

	private int id;
	private int ownerid;
	private String chatid;
	private long messageid;
	private int senderid;
	private int senderTime;
	private String filePath;
	private String fileName;
	private String fileUrl;
	private int fileSize;
	/**
	 * Not carried into a message by toChatContentModel, and neither are expireFlag and select.
	 */
	private int fileLoadSize;
	private boolean download;
	private int expireFlag;
	private boolean select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(int ownerid) {
		this.ownerid = ownerid;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public long getMessageid() {
		return messageid;
	}

	public void setMessageid(long messageid) {
		this.messageid = messageid;
	}

	public int getSenderid() {
		return senderid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public int getSenderTime() {
		return senderTime;
	}

	public void setSenderTime(int senderTime) {
		this.senderTime = senderTime;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getFileLoadSize() {
		return fileLoadSize;
	}

	public void setFileLoadSize(int fileLoadSize) {
		this.fileLoadSize = fileLoadSize;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

	public int getExpireFlag() {
		return expireFlag;
	}

	public void setExpireFlag(int expireFlag) {
		this.expireFlag = expireFlag;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * A file message made from this entry, to download the file again; the message keeps this
	 * entry (getFileModel) so the entry can be updated once the file is there.
	 */
	public ChatContentModel toChatContentModel() {
		// Fields the entry has no value for, such as username, readflag and message, keep the new
		// message's defaults (message stays "").
		ChatContentModel model = new ChatContentModel();
		model.setSelfid(ownerid);
		model.setChatid(chatid);
		model.setMsgid(messageid);
		model.setUserid(senderid);
		model.setChattime(senderTime);
		// Every message built here gets content type 4, whatever the file's name or size.
		model.setContenttype(4);
		// Copied as is, so a null path stays null. ChatContentModel.toChatFileModel, by contrast,
		// maps an empty attachment to null.
		model.setAttachment(filePath);
		model.setAttachmentName(fileName);
		model.setAttachmentSize(fileSize);
		model.setAttachmentUrl(fileUrl);
		model.setDownload(download);
		// Passes this object itself, not a copy, so changes made through the message's
		// getFileModel land on this entry.
		model.setFileModel(this);
		return model;
	}
}
