package com.mirero.ecloud.model;

import java.util.ArrayList;

/**
 * A virtual group as the server announces it: its base data (the columns of virtual_member_list)
 * and its members (the rows of virtual_group_text).
 */
public class VirtualGroupInfo {

	private BaseInfo baseInfo = new BaseInfo();
	private ArrayList<Member> memberList = new ArrayList<Member>();

	public BaseInfo getBaseInfo() {
		return baseInfo;
	}

	public void setBaseInfo(BaseInfo baseInfo) {
		this.baseInfo = baseInfo;
	}

	public ArrayList<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<Member> memberList) {
		this.memberList = memberList;
	}

	/** The base data of a virtual group: the main user, member counts, timeout and the prompts. */
	public static class BaseInfo {
		private int mainUserid;
		private String groupid;
		private int memberNum;
		private int singleSvcNum;
		private int timeoutMinute;
		private String strWaiting;
		private String strHangup;
		private String strOncall;

		public int getMainUserid() {
			return mainUserid;
		}

		public void setMainUserid(int mainUserid) {
			this.mainUserid = mainUserid;
		}

		public String getGroupid() {
			return groupid;
		}

		public void setGroupid(String groupid) {
			this.groupid = groupid;
		}

		public int getMemberNum() {
			return memberNum;
		}

		public void setMemberNum(int memberNum) {
			this.memberNum = memberNum;
		}

		public int getSingleSvcNum() {
			return singleSvcNum;
		}

		public void setSingleSvcNum(int singleSvcNum) {
			this.singleSvcNum = singleSvcNum;
		}

		public int getTimeoutMinute() {
			return timeoutMinute;
		}

		public void setTimeoutMinute(int timeoutMinute) {
			this.timeoutMinute = timeoutMinute;
		}

		public String getStrWaiting() {
			return strWaiting;
		}

		public void setStrWaiting(String strWaiting) {
			this.strWaiting = strWaiting;
		}

		public String getStrHangup() {
			return strHangup;
		}

		public void setStrHangup(String strHangup) {
			this.strHangup = strHangup;
		}

		public String getStrOncall() {
			return strOncall;
		}

		public void setStrOncall(String strOncall) {
			this.strOncall = strOncall;
		}
	}

	/** One member of a virtual group and its service status. */
	public static class Member {
		private int userid;
		private int svcStatus;

		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}

		public int getSvcStatus() {
			return svcStatus;
		}

		public void setSvcStatus(int svcStatus) {
			this.svcStatus = svcStatus;
		}
	}
}
