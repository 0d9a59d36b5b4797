package com.mirero.ecloud.model;

/**
 * A read notice: the chat whose messages were read up to the given time.
 */
public class ReadedNotice {

	private String chatID;
	private int timestamp;

	public String getChatID() {
		return chatID;
	}

	public void setChatID(String chatID) {
		this.chatID = chatID;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public ReadedNotice() {
	}

	public ReadedNotice(String chatID, int timestamp) {
		this.chatID = chatID;
		this.timestamp = timestamp;
	}
}
