package com.mirero.ecloud.model;

/**
 * A special (hidden) user or department: its id, id type (0 user, 1 department), hide type and the operation (3 delete).
 */
public class SpecialMemberModel {

	private int specialId;
	private int idType;
	private int hideType;
	private int operType;

	public int getSpecialId() {
		return specialId;
	}

	public void setSpecialId(int specialId) {
		this.specialId = specialId;
	}

	public int getIdType() {
		return idType;
	}

	public void setIdType(int idType) {
		this.idType = idType;
	}

	public int getHideType() {
		return hideType;
	}

	public void setHideType(int hideType) {
		this.hideType = hideType;
	}

	public int getOperType() {
		return operType;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	@Override
	public String toString() {
		return "SpecialMemberModel [specialId=" + specialId + ", idType=" + idType
				+ ", hideType=" + hideType + ", operType=" + operType + "]";
	}
}
