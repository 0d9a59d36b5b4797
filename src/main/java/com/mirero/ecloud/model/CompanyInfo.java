/*
 * Holds one company record as plain mutable state: its id, a name and a name_en, and a set of int
 * time values. Each private field is read and written only through its own getter and setter pair.
 * One separate public field, dupdatetime_server, is written directly and has no accessor. No
 * method checks or derives anything, so each value is exactly what the last setter call stored.
 */
package com.mirero.ecloud.model;

/**
 * The company of the logged-in user and the server times of its organisation data (ecloud_company).
 */
public class CompanyInfo {

	private int companyid;
	private String name;
	private String name_en;
	/**
	 * The int time fields start at 0 until set. No setter checks its argument, so any int,
	 * negative included, is stored as given.
	 */
	private int eupdatetime;
	private int dupdatetime;
	/**
	 * The field and both of its accessors use the spelling uupdatetme, so callers must use
	 * getuupdatetme and setuupdatetme.
	 */
	private int uupdatetme;
	private int duupdatetime;
	private int contacttime;
	private int albumtime;
	private int infotime;
	private int companytime;
	private int eranktime;
	private int positiontime;
	private int regiontime;

	public int getcompanyid() {
		return companyid;
	}

	public void setcompanyid(int companyid) {
		this.companyid = companyid;
	}

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public String getname_en() {
		return name_en;
	}

	public void setname_en(String name_en) {
		this.name_en = name_en;
	}

	public int geteupdatetime() {
		return eupdatetime;
	}

	public void seteupdatetime(int eupdatetime) {
		this.eupdatetime = eupdatetime;
	}

	public int getdupdatetime() {
		return dupdatetime;
	}

	public void setdupdatetime(int dupdatetime) {
		// Writes only dupdatetime. The public dupdatetime_server field is a separate value and is
		// never touched here, so the two can hold different numbers.
		this.dupdatetime = dupdatetime;
	}

	public int getuupdatetme() {
		return uupdatetme;
	}

	public void setuupdatetme(int uupdatetme) {
		this.uupdatetme = uupdatetme;
	}

	public int getduupdatetime() {
		return duupdatetime;
	}

	public void setduupdatetime(int duupdatetime) {
		this.duupdatetime = duupdatetime;
	}

	public int getcontacttime() {
		return contacttime;
	}

	public void setcontacttime(int contacttime) {
		this.contacttime = contacttime;
	}

	public int getalbumtime() {
		return albumtime;
	}

	public void setalbumtime(int albumtime) {
		this.albumtime = albumtime;
	}

	public int getinfotime() {
		return infotime;
	}

	public void setinfotime(int infotime) {
		this.infotime = infotime;
	}

	public int getcompanytime() {
		return companytime;
	}

	public void setcompanytime(int companytime) {
		this.companytime = companytime;
	}

	public int geteranktime() {
		return eranktime;
	}

	public void seteranktime(int eranktime) {
		this.eranktime = eranktime;
	}

	public int getpositiontime() {
		return positiontime;
	}

	public void setpositiontime(int positiontime) {
		this.positiontime = positiontime;
	}

	public int getregiontime() {
		return regiontime;
	}

	public void setregiontime(int regiontime) {
		this.regiontime = regiontime;
	}

	/** The department update time the server reported at the last login. */
	public int dupdatetime_server;
}
