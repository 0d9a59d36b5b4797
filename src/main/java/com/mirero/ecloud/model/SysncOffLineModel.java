/*
 * A value object for one early read notice, compared by all five fields, so equal notices match in
 * collections such as sets or lists.
 */
package com.mirero.ecloud.model;

/**
 * A read notice that arrived before its message: sender, receiver, message id and type, read time.
 */
public class SysncOffLineModel {

	private int senderid;
	private int recverid;
	private long msgid;
	private int msgtype;
	private int readtime;

	public int getSenderid() {
		return senderid;
	}

	public void setSenderid(int senderid) {
		this.senderid = senderid;
	}

	public int getRecverid() {
		return recverid;
	}

	public void setRecverid(int recverid) {
		this.recverid = recverid;
	}

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getReadtime() {
		return readtime;
	}

	public void setReadtime(int readtime) {
		this.readtime = readtime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SysncOffLineModel))
			return false;
		SysncOffLineModel m = (SysncOffLineModel) o;
		return senderid == m.senderid && recverid == m.recverid && msgid == m.msgid
				&& msgtype == m.msgtype && readtime == m.readtime;
	}

	@Override
	public int hashCode() {
		// The hash uses only msgid and senderid, which equals also compares, so equal objects
		// always hash alike. The long is folded by xoring its high half into the low half: msgid 5
		// and senderid 2 give 5*31+2 = 157.
		return (int) (msgid ^ (msgid >>> 32)) * 31 + senderid;
	}
}
