package com.mirero.ecloud.ec.model;

/**
 * One article of a service account's "news" message: title (attachname), summary (attachdesc), the
 * link it opens (attachlink), its picture on the server (attachurl) and the picture once downloaded (attachpath).
 */
public class ChatAttachment {

	private int id;
	private String attachname;
	private String attachdesc;
	private String attachlink;
	private String attachurl;
	private String attachpath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAttachname() {
		return attachname;
	}

	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}

	public String getAttachdesc() {
		return attachdesc;
	}

	public void setAttachdesc(String attachdesc) {
		this.attachdesc = attachdesc;
	}

	public String getAttachlink() {
		return attachlink;
	}

	public void setAttachlink(String attachlink) {
		this.attachlink = attachlink;
	}

	public String getAttachurl() {
		return attachurl;
	}

	public void setAttachurl(String attachurl) {
		this.attachurl = attachurl;
	}

	public String getAttachpath() {
		return attachpath;
	}

	public void setAttachpath(String attachpath) {
		this.attachpath = attachpath;
	}
}
