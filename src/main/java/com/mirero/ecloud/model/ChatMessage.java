/*
 * Holds one message received from the server as plain fields, each stored and returned unchanged
 * by its accessors with no checks. Ids are kept as int or long, the group id as a String, and
 * several flags and counters as single bytes. Strings start null and numbers 0 until a setter
 * runs.
 */
package com.mirero.ecloud.model;

/**
 * One chat message as it comes from the server (In0063).
 */
public class ChatMessage {

	private int senderId;
	private int receiverId;
	/**
	 * The group id is a String, unlike the int senderId and receiverId.
	 */
	private String groupId;
	private int netId;
	/**
	 * messageId and scrMessageId are longs, so they carry 64-bit ids; grouptime and sendtime are
	 * 32-bit ints.
	 */
	private long messageId;
	/**
	 * Java bytes are signed, so a flag value above 127 reads back negative unless the reader masks
	 * it with & 0xFF. For example, setGroupFlag((byte) 200) reads back as -56.
	 */
	private byte groupFlag;
	private int grouptime;
	private byte messageType;
	private int sendtime;
	private int offline;
	private byte receipt;
	private byte callreply;
	/**
	 * msgtotal and msgseq are bytes, so a count held here only ranges from -128 to 127, while the
	 * offline counterparts below are ints.
	 */
	private byte msgtotal;
	private byte msgseq;
	private int offlinemsgtotal;
	private int offlinemsgseq;
	private long scrMessageId;
	private String message;
	private String filename;
	/**
	 * An int, so a size kept here can be at most 2147483647.
	 */
	private int filesize;
	private String url;

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getNetId() {
		return netId;
	}

	public void setNetId(int netId) {
		this.netId = netId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public byte getGroupFlag() {
		return groupFlag;
	}

	public void setGroupFlag(byte groupFlag) {
		this.groupFlag = groupFlag;
	}

	public int getGrouptime() {
		return grouptime;
	}

	public void setGrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public byte getMessageType() {
		return messageType;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public int getSendtime() {
		return sendtime;
	}

	public void setSendtime(int sendtime) {
		this.sendtime = sendtime;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public byte getReceipt() {
		return receipt;
	}

	public void setReceipt(byte receipt) {
		this.receipt = receipt;
	}

	public byte getCallreply() {
		return callreply;
	}

	public void setCallreply(byte callreply) {
		this.callreply = callreply;
	}

	public byte getMsgtotal() {
		return msgtotal;
	}

	public void setMsgtotal(byte msgtotal) {
		this.msgtotal = msgtotal;
	}

	public void setMsgseq(byte msgseq) {
		this.msgseq = msgseq;
	}

	public int getOfflinemsgtotal() {
		return offlinemsgtotal;
	}

	public void setOfflinemsgtotal(int offlinemsgtotal) {
		this.offlinemsgtotal = offlinemsgtotal;
	}

	public void setOfflinemsgseq(int offlinemsgseq) {
		this.offlinemsgseq = offlinemsgseq;
	}

	public long getScrMessageId() {
		return scrMessageId;
	}

	public void setScrMessageId(long scrMessageId) {
		this.scrMessageId = scrMessageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
