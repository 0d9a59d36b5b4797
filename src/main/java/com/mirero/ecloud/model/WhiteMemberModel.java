/*
 * Plain holder of five int values with getters, setters and a toString that prints all of them;
 * nothing here validates or links the values.
 */
package com.mirero.ecloud.model;

/**
 * 白名单类
 * */
public class WhiteMemberModel {

	private int specialId;
	private	int whiteId;
	private int WhiteTimeStamp;
	private int operType;
	private int idType;
	
	public int getSpecialId() {
		return specialId;
	}
	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}
	public int getWhiteId() {
		return whiteId;
	}
	public void setWhiteId(int whiteId) {
		this.whiteId = whiteId;
	}
	public int getWhiteTimeStamp() {
		return WhiteTimeStamp;
	}
	public void setWhiteTimeStamp(int whiteTimeStamp) {
		WhiteTimeStamp = whiteTimeStamp;
	}
	public int getOperType() {
		return operType;
	}
	public void setOperType(int operType) {
		this.operType = operType;
	}
	public int getIdType() {
		return idType;
	}
	public void setIdType(int idType) {
		this.idType = idType;
	}
	@Override
	public String toString() {
		return "WhiteMemberModel [specialId=" + specialId + ", whiteId="
				+ whiteId + ", WhiteTimeStamp=" + WhiteTimeStamp
				+ ", operType=" + operType + ", idType=" + idType + "]";
	}
	
	
}
