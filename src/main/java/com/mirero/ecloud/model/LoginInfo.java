/*
 * Holds the logged-in user's account, saved-login choices, server address, int sync times and
 * granted permissions. Most fields have getter and setter pairs. autoFlag, loginTime, serverIP,
 * serverPort, is_info_submit, purviews and purviewParams can only be set here. The permission map
 * is the only part with logic: containsPurview and getPurviewParam both read purviewParams and
 * treat a null map as nothing granted. Both can therefore be called before setPurviewParams runs.
 */
package com.mirero.ecloud.model;

import java.util.HashMap;

/**
 * The logged-in IM user (ecloud_login): account, saved login, the server used, the sync times of the user's
 * own data and the permissions (purviews) the server granted at login.
 */
public class LoginInfo {

	private int userid;
	private String username;
	private String username_en;
	private String usercode;
	private int sex;
	private String sign;
	private int companyid;
	private String loginName;
	private String loginPassword;
	private int saveFlag;
	private int autoFlag;
	private int loginTime;
	private String serverIP;
	private int serverPort;
	private int albumtime_self;
	private int infotime_self;
	private int info_submit_time;
	private int is_info_submit;
	private int vgrouptime;
	private int blacktime;
	private int defaultfreqcontacttime;
	private int freqdepttime;
	private int freqcontacttime;
	private int grouptime;
	private int specialTimeStamp;
	/**
	 * purviews has a setter only. The permission checks below look at purviewParams, never at this
	 * value.
	 */
	private int purviews;
	/**
	 * Null until setPurviewParams is called; both readers below check for that.
	 */
	private HashMap<Integer, Integer> purviewParams;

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

	public String getUsername_en() {
		return username_en;
	}

	public void setUsername_en(String username_en) {
		this.username_en = username_en;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public int getSaveFlag() {
		return saveFlag;
	}

	public void setSaveFlag(int saveFlag) {
		this.saveFlag = saveFlag;
	}

	/**
	 * This setter and the next three (setloginTime, setserverIP, setserverPort) have no getter, so
	 * these values can be written but not read back through this class.
	 */
	public void setautoFlag(int autoFlag) {
		this.autoFlag = autoFlag;
	}

	public void setloginTime(int loginTime) {
		this.loginTime = loginTime;
	}

	public void setserverIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setserverPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getalbumtime_self() {
		return albumtime_self;
	}

	public void setalbumtime_self(int albumtime_self) {
		this.albumtime_self = albumtime_self;
	}

	public int getinfotime_self() {
		return infotime_self;
	}

	public void setinfotime_self(int infotime_self) {
		this.infotime_self = infotime_self;
	}

	public int getInfo_submit_time() {
		return info_submit_time;
	}

	public void setInfo_submit_time(int info_submit_time) {
		this.info_submit_time = info_submit_time;
	}

	public void setIs_info_submit(int is_info_submit) {
		this.is_info_submit = is_info_submit;
	}

	public int getvgrouptime() {
		return vgrouptime;
	}

	public void setvgrouptime(int vgrouptime) {
		this.vgrouptime = vgrouptime;
	}

	public int getblacktime() {
		return blacktime;
	}

	public void setblacktime(int blacktime) {
		this.blacktime = blacktime;
	}

	public int getdefaultfreqcontacttime() {
		return defaultfreqcontacttime;
	}

	public void setdefaultfreqcontacttime(int defaultfreqcontacttime) {
		this.defaultfreqcontacttime = defaultfreqcontacttime;
	}

	public int getfreqdepttime() {
		return freqdepttime;
	}

	public void setfreqdepttime(int freqdepttime) {
		this.freqdepttime = freqdepttime;
	}

	public int getfreqcontacttime() {
		return freqcontacttime;
	}

	public void setfreqcontacttime(int freqcontacttime) {
		this.freqcontacttime = freqcontacttime;
	}

	public int getgrouptime() {
		return grouptime;
	}

	public void setgrouptime(int grouptime) {
		this.grouptime = grouptime;
	}

	public int getSpecialTimeStamp() {
		return specialTimeStamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	public void setPurviews(int purviews) {
		this.purviews = purviews;
	}

	/**
	 * Keeps the caller's map itself, not a copy, so entries added to it later are seen by
	 * containsPurview and getPurviewParam. Passing null makes both report nothing granted.
	 */
	public void setPurviewParams(HashMap<Integer, Integer> purviewParams) {
		this.purviewParams = purviewParams;
	}

	/** Whether the server granted the permission with this id at login. */
	public boolean containsPurview(int purviewId) {
		// Uses a key test, not a value test, so a permission granted with parameter 0 still counts
		// as granted. The int is boxed to Integer for the lookup.
		return purviewParams != null && purviewParams.containsKey(purviewId);
	}

	/** The parameter of a granted permission (for example a selection limit), 0 when not granted. */
	public int getPurviewParam(int purviewId) {
		if (purviewParams == null) {
			return 0;
		}
		// A missing id and an id granted with parameter 0 both give 0. For example, with 5 mapped
		// to 20, getPurviewParam(5) is 20 and getPurviewParam(7) is 0. Use containsPurview to tell
		// the two cases apart.
		Integer value = purviewParams.get(purviewId);
		// The null check comes before unboxing. Returning value directly would throw
		// NullPointerException for an id not in the map.
		return value == null ? 0 : value;
	}
}
