/*
 * Holds one receiver's row of a broadcast reply list as plain fields, each with a getter and
 * setter that store and return the value unchecked.
 */
package com.mirero.ecloud.model;

/**
 * One receiver of a broadcast and how many replies they sent.
 */
public class BroadcastReply {

	private int userid;
	private String username;
	private int sex;
	private String album;
	/**
	 * Kept beside album as a separate string; setting one never changes the other.
	 */
	private String localalbum;
	private int replytime;
	private int replyTotalCount;
	/**
	 * Set apart from replyTotalCount. Nothing here keeps the new count at or below the total, so
	 * callers must keep the two consistent.
	 */
	private int replyNewCount;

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

	public String getLocalalbum() {
		return localalbum;
	}

	public void setLocalalbum(String localalbum) {
		this.localalbum = localalbum;
	}

	public int getReplytime() {
		return replytime;
	}

	public void setReplytime(int replytime) {
		this.replytime = replytime;
	}

	public int getReplyTotalCount() {
		return replyTotalCount;
	}

	public void setReplyTotalCount(int replyTotalCount) {
		this.replyTotalCount = replyTotalCount;
	}

	public int getReplyNewCount() {
		return replyNewCount;
	}

	public void setReplyNewCount(int replyNewCount) {
		this.replyNewCount = replyNewCount;
	}
}
