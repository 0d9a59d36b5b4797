/*
 * Holds the user's IM settings and the server limits as plain mutable state: int fields and one
 * String, each private and reached through its own getter and setter pair. No method checks,
 * clamps or converts a value, so each getter returns exactly what its setter last stored, or the
 * field's default until then. The ints start at 0. background alone starts at a non-null "", so a
 * caller can read it before any setter runs without a null check.
 */
package com.mirero.ecloud.model;

/**
 * The IM settings of the logged-in user (im_config) and the limits the server sends at login.
 */
public class ConfigInfo {

	/**
	 * Flag and choice fields such as startupRun are ints, not booleans, so any value is stored.
	 * Callers compare them against their own codes.
	 */
	private int startupRun;
	private int showNotiIcon;
	private int sychMsg;
	private int micoMode;
	private int msgNotiType;
	private int language;
	private int font;
	private int fontSize;
	/** The chat background: "" (none chosen), a default's name (chat_bg_default1 ...) or a picture's path. */
	private String background = "";
	/**
	 * These limit fields are stored raw: no setter converts units or clamps the range. A 0 read
	 * here therefore looks the same as a value that was never set.
	 */
	private int fileSizeMax;
	private int statusPullTimeout;
	private int subscribeMax;
	private int heartbeatInterval;
	private int serviceipValidSpan;
	private int statusPullMax;
	private int statusPullMaxRecentContact;
	private int selfInfoSubmitSpan;
	private int isVoicePermit;
	private int groupMaxMemberNum;

	public int getStartupRun() {
		return startupRun;
	}

	public void setStartupRun(int startupRun) {
		this.startupRun = startupRun;
	}

	public int getShowNotiIcon() {
		return showNotiIcon;
	}

	public void setShowNotiIcon(int showNotiIcon) {
		this.showNotiIcon = showNotiIcon;
	}

	public int getSychMsg() {
		return sychMsg;
	}

	public void setSychMsg(int sychMsg) {
		this.sychMsg = sychMsg;
	}

	public int getMicoMode() {
		return micoMode;
	}

	public void setMicoMode(int micoMode) {
		this.micoMode = micoMode;
	}

	public int getMsgNotiType() {
		return msgNotiType;
	}

	public void setMsgNotiType(int msgNotiType) {
		this.msgNotiType = msgNotiType;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getFont() {
		return font;
	}

	public void setFont(int font) {
		this.font = font;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getBackground() {
		return background;
	}

	/**
	 * Also accepts null, which replaces the "" default. getBackground then returns null, so code
	 * reading it must handle both null and "" as no background.
	 */
	public void setBackground(String background) {
		this.background = background;
	}

	public int getFileSizeMax() {
		return fileSizeMax;
	}

	public void setFileSizeMax(int fileSizeMax) {
		this.fileSizeMax = fileSizeMax;
	}

	public int getStatusPullTimeout() {
		return statusPullTimeout;
	}

	public void setStatusPullTimeout(int statusPullTimeout) {
		this.statusPullTimeout = statusPullTimeout;
	}

	public int getSubscribeMax() {
		return subscribeMax;
	}

	public void setSubscribeMax(int subscribeMax) {
		this.subscribeMax = subscribeMax;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public int getServiceipValidSpan() {
		return serviceipValidSpan;
	}

	public void setServiceipValidSpan(int serviceipValidSpan) {
		this.serviceipValidSpan = serviceipValidSpan;
	}

	public int getStatusPullMax() {
		return statusPullMax;
	}

	public void setStatusPullMax(int statusPullMax) {
		this.statusPullMax = statusPullMax;
	}

	public int getStatusPullMaxRecentContact() {
		return statusPullMaxRecentContact;
	}

	public void setStatusPullMaxRecentContact(int statusPullMaxRecentContact) {
		this.statusPullMaxRecentContact = statusPullMaxRecentContact;
	}

	public int getSelfInfoSubmitSpan() {
		return selfInfoSubmitSpan;
	}

	public void setSelfInfoSubmitSpan(int selfInfoSubmitSpan) {
		this.selfInfoSubmitSpan = selfInfoSubmitSpan;
	}

	/**
	 * Held as an int, not a boolean, and the getter returns the raw code.
	 */
	public int getIsVoicePermit() {
		return isVoicePermit;
	}

	public void setIsVoicePermit(int isVoicePermit) {
		this.isVoicePermit = isVoicePermit;
	}

	public int getGroupMaxMemberNum() {
		return groupMaxMemberNum;
	}

	public void setGroupMaxMemberNum(int groupMaxMemberNum) {
		this.groupMaxMemberNum = groupMaxMemberNum;
	}
}
