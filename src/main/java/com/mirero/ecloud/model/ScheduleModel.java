/*
 * A plain data holder for one schedule with no logic of its own. Each field is set through its
 * setter without checks, so numbers stay 0 and the strings, the date and the users array stay null
 * until set.
 */
package com.mirero.ecloud.model;

/**
 * One schedule (a row of im_schedule): time span (seconds), kind of reminder (type), the members (users)
 * and, for a notice from the server, the operation (operType 1 new, 2 change, 3 delete).
 */
public class ScheduleModel {

	/**
	 * This int id sits beside the String scheduleId; the two are separate fields, and neither is
	 * derived from the other.
	 */
	private int id;
	private String scheduleId;
	private String chatid;
	private String title;
	private String content;
	private int creatorId;
	private String creatorName;
	/**
	 * starttime and endtime are independent longs, and nothing here checks that the end lies after
	 * the start.
	 */
	private long starttime;
	private long endtime;
	private int type;
	private int readFlag;
	private int selfId;
	private String date;
	/**
	 * It stays 0 unless set, so a schedule not built from a server notice carries none of the
	 * three operations.
	 */
	private int operType;
	private int userNum;
	/**
	 * setUsers keeps the caller's array itself, so writes to that array after the call also change
	 * this schedule's members.
	 */
	private int[] users;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public int getSelfId() {
		return selfId;
	}

	public void setSelfId(int selfId) {
		this.selfId = selfId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int[] getUsers() {
		return users;
	}

	public void setUsers(int[] users) {
		this.users = users;
	}
}
