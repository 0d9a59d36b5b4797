/*
 * Collects the values of one login answer: company id, int timestamps, a permission word, a sync
 * type, a permission map and many public limit fields. Private fields go through setters, and
 * etimestamp and specialTimeStamp have no getter. The public fields are written and read directly.
 * The permission map is created empty with the object and filled one entry at a time through
 * putPurviewAttr, and getPurviewAttr hands out that same map.
 */
package com.mirero.ecloud.model;

import java.util.HashMap;

/**
 * The parameters of the login answer (In0022): company, the server times of each kind of organisation data,
 * the permissions with their parameters and the limits for clients.
 */
public class LoginParam {

	private int companyID;
	private int etimestamp;
	private int dtimestamp;
	private int utimestamp;
	private int dutimestamp;
	private int selfInfoTime;
	private int vgutimestamp;
	private int ranktimestamp;
	private int protimestamp;
	private int areatimestamp;
	private int specialTimeStamp;
	private int servercurrenttime;
	private int purview;
	/**
	 * Java bytes are signed, so a raw value above 127 reads back negative here and in the public
	 * byte fields below; for example, 200 becomes -56. A caller wanting 0..255 must mask with &
	 * 0xFF.
	 */
	private byte syntype;
	/**
	 * Created once with the object and never replaced, so getPurviewAttr never returns null.
	 */
	private HashMap<Integer, Integer> purviewAttr = new HashMap<Integer, Integer>();

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public void setEtimestamp(int etimestamp) {
		this.etimestamp = etimestamp;
	}

	public int getDtimestamp() {
		return dtimestamp;
	}

	public void setDtimestamp(int dtimestamp) {
		this.dtimestamp = dtimestamp;
	}

	public int getUtimestamp() {
		return utimestamp;
	}

	public void setUtimestamp(int utimestamp) {
		this.utimestamp = utimestamp;
	}

	public int getDutimestamp() {
		return dutimestamp;
	}

	public void setDutimestamp(int dutimestamp) {
		this.dutimestamp = dutimestamp;
	}

	public int getSelfInfoTime() {
		return selfInfoTime;
	}

	public void setSelfInfoTime(int selfInfoTime) {
		this.selfInfoTime = selfInfoTime;
	}

	public int getVgutimestamp() {
		return vgutimestamp;
	}

	public void setVgutimestamp(int vgutimestamp) {
		this.vgutimestamp = vgutimestamp;
	}

	public int getRanktimestamp() {
		return ranktimestamp;
	}

	public void setRanktimestamp(int ranktimestamp) {
		this.ranktimestamp = ranktimestamp;
	}

	public int getProtimestamp() {
		return protimestamp;
	}

	public void setProtimestamp(int protimestamp) {
		this.protimestamp = protimestamp;
	}

	public int getAreatimestamp() {
		return areatimestamp;
	}

	public void setAreatimestamp(int areatimestamp) {
		this.areatimestamp = areatimestamp;
	}

	public void setSpecialTimeStamp(int specialTimeStamp) {
		this.specialTimeStamp = specialTimeStamp;
	}

	public int getServercurrenttime() {
		return servercurrenttime;
	}

	public void setServercurrenttime(int servercurrenttime) {
		this.servercurrenttime = servercurrenttime;
	}

	public int getPurview() {
		return purview;
	}

	public void setPurview(int purview) {
		this.purview = purview;
	}

	public byte getSyntype() {
		return syntype;
	}

	public void setSyntype(byte syntype) {
		this.syntype = syntype;
	}

	public HashMap<Integer, Integer> getPurviewAttr() {
		// Returns the live map, not a copy, so changes made through it show in this object.
		return purviewAttr;
	}

	public int freqContactTime;
	public int freqDeptTime;
	public int concernUserTime;
	public int defaultFreqContactTime;
	public int othersPortraitTime;
	public int selfPortraitTime;
	public int specialWhiteTime;
	public byte cDeptUserLanguageDisplay;
	public int wGroupMaxMemberNum;
	public int wPCMaxSendFileSize;
	public byte cMobileMaxSendFileSize;
	public byte cPCGetStatusInterval;
	public byte cPCSubscribeInterval;
	public byte cMobileGetStatusInterval;
	public int wPCTempSubscribeMaxNum;
	public int wGetStatusMaxNum;
	public int wPCAliveMaxInterval;
	public int wMobileAliveMaxInterval;
	public int wPCSMSMaxLength;
	public int wPCSMSSplitLength;
	public byte cMobileServiceExpiry;
	public int wMobileUploadRecentContact;
	public int wPCUploadRecentContact;
	public byte cModifyPersonalAuditPeriod;

	/** Records the parameter of one granted permission. */
	public void putPurviewAttr(int purviewId, int attr) {
		// A second call with the same id replaces the earlier parameter, since HashMap.put keeps
		// one entry per key.
		purviewAttr.put(purviewId, attr);
	}
}
