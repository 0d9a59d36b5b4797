/*
 * Plain holder of the content to share, filled through its setters; each field stays null until
 * set. EcloudShare joins title, text and url into the shared text, skipping empty ones, and uses
 * the title as the subject when sharing to another app.
 */
package com.mirero.ecloud.ec.share;

/**
 * 要分享的内容: 消息类型("text" 文字, "news" 图文)、标题、文字、链接与图片地址
 */
public class ShareModel {

	private String messageType;
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
