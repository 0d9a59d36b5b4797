/*
 * Carries one reply article as four separate strings. The accessors store and return them with no
 * checks, so any field stays null until its setter runs.
 */
package com.mirero.ecloud.model;

/**
 * One article (title, picture, description and link) of a robot's image-text reply.
 */
public class Article {

	private String title;
	private String description;
	private String picUrl;
	private String jumpUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	/**
	 * This setter is named setJumpurl, unlike its getter getJumpUrl.
	 */
	public void setJumpurl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
