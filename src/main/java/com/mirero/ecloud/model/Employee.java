/*
 * Holds one user's card as plain mutable fields, read and written through getter and setter pairs,
 * with three exceptions. token can only be set, while selfInfoDisplay and selfInfoEdit are public
 * fields read and written directly. Nothing is checked or derived. Strings stay null and ints stay
 * 0 until a setter or a direct write fills them.
 */
package com.mirero.ecloud.model;

/**
 * One user of the organisation with the details of their card (im_user), and the logged-in user as the
 * login answer (In0022) gives it (with token and the display/edit flags of the own profile).
 */
public class Employee {

	private int userid;
	private String username;
	private String usernameEn;
	private String usercode;
	private int sex;
	private int enterpriseid;
	private String email;
	private String tel;
	private String phone;
	private String hometel;
	private String emergencytel;
	private String position;
	private String deptname;
	private String sign;
	private String address;
	private String fax;
	private String album;
	/**
	 * setAlbum and setLocalalbum write separate fields, and neither updates the other or
	 * albumUpdateTime. A caller changing one must keep the others in step itself.
	 */
	private String localalbum;
	private int albumUpdateTime;
	private int initialize;
	/**
	 * hideType defaults to 0, not -1. The -1 of an unknown user appears only when a caller sets
	 * it, so a freshly built Employee reads as 0.
	 */
	private int hideType;
	private String token;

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

	public String getUsernameEn() {
		return usernameEn;
	}

	public void setUsernameEn(String usernameEn) {
		this.usernameEn = usernameEn;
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

	public int getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getEmergencytel() {
		return emergencytel;
	}

	public void setEmergencytel(String emergencytel) {
		this.emergencytel = emergencytel;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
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

	public int getAlbumUpdateTime() {
		return albumUpdateTime;
	}

	public void setAlbumUpdateTime(int albumUpdateTime) {
		this.albumUpdateTime = albumUpdateTime;
	}

	public int getInitialize() {
		return initialize;
	}

	public void setInitialize(int initialize) {
		this.initialize = initialize;
	}

	/** How much of the user is hidden from others (ECloudApp.isAllHidden/isDataHidden/isNoSession); -1 for an unknown user. */
	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	/**
	 * There is no getToken, so the token stored here cannot be read back through this class.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Public fields with no accessors, written and read directly. As ints they are 0 until
	 * assigned.
	 */
	public int selfInfoDisplay;
	public int selfInfoEdit;
}
