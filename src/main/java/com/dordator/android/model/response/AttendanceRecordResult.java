/*
 * Carries one attendance-record reply: leave and business-trip flags as 1 or 0, leave type,
 * organisation path, the clock-in records and a server time. Fields with SerializedName map from
 * snake_case keys.
 */
package com.dordator.android.model.response;

import com.dordator.android.model.AttendanceRecord;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description:考勤记录
 */

public class AttendanceRecordResult extends RequestBaseResult {
	/**
	 * 是否休假1:是0：否
	 */
	@SerializedName("is_leave")
	private int isLeave;
	/**
	 * 是否出差1：是，0：否
	 */
	@SerializedName("is_travel")
	private int isTravel;
	/**
	 * 休假类型
	 */
	@SerializedName("leave_type")
	private String leavType;
	/**
	 * 组织路径，在没有打卡记录时返回
	 */
	@SerializedName("dept_org")
	private String deptOrg;

	/**
	 * recordlist and servicetime have no SerializedName, so Gson matches them by the field names
	 * as written.
	 */
	private List<AttendanceRecord> recordlist;

	private long servicetime;

	public int getIsLeave() {
		return isLeave;
	}

	public void setIsLeave(int isLeave) {
		this.isLeave = isLeave;
	}

	public String getLeavType() {
		return leavType;
	}

	public void setLeavType(String leavType) {
		this.leavType = leavType;
	}

	public List<AttendanceRecord> getRecordlist() {
		return recordlist;
	}

	public void setRecordlist(List<AttendanceRecord> recordlist) {
		this.recordlist = recordlist;
	}

	public long getServicetime() {
		return servicetime;
	}

	public void setServicetime(long servicetime) {
		this.servicetime = servicetime;
	}

	public String getDeptOrg() {
		// The only getter that replaces null, returning an empty string so callers can use the
		// path unchecked; recordlist may still come back null.
		return deptOrg == null ? "" : deptOrg;
	}

	public void setDeptOrg(String deptOrg) {
		this.deptOrg = deptOrg;
	}

	public int getIsTravel() {
		return isTravel;
	}

	public void setIsTravel(int isTravel) {
		this.isTravel = isTravel;
	}
}
