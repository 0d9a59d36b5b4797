package com.mirero.ecloud.ec.model;

import java.util.ArrayList;

/**
 * One message of a service-account chat (platform_chat): fromToflag 1 received, 2 sent; msgType "text",
 * "image", "news" ...; a news message carries its articles (chatAttachs).
 */
public class PlatformChat {

	private int id;
	private int pid;
	private String content;
	private int chattime;
	private int fromToflag;
	private String msgType;
	private ArrayList<ChatAttachment> chatAttachs = new ArrayList<ChatAttachment>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getChattime() {
		return chattime;
	}

	public void setChattime(int chattime) {
		this.chattime = chattime;
	}

	public int getFromToflag() {
		return fromToflag;
	}

	public void setFromToflag(int fromToflag) {
		this.fromToflag = fromToflag;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public ArrayList<ChatAttachment> getChatAttachs() {
		return chatAttachs;
	}

	/** The number of articles of a news message. */
	public int getAttachSize() {
		return chatAttachs.size();
	}
}
