package com.mirero.ecloud.model;

/**
 * One member of a group chat, a schedule or a read list: the user, their avatar, and the state shown for them
 * (itemtype tells a member from the add/remove buttons of a member grid).
 */
public class ChatMemberModel {

	private int userid;
	private String username;
	private String chatid;
	private int sex;
	private String album;
	private String localAlbum;
	private int state;
	private int itemtype;
	private int time;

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

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLocalAlbum() {
		return localAlbum;
	}

	public void setLocalAlbum(String localAlbum) {
		this.localAlbum = localAlbum;
	}

	/** Boxed, because the read list calls intValue() on it. */
	public Integer getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getItemtype() {
		return itemtype;
	}

	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
