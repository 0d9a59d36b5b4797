package com.dordator.android.DBmodel;

import com.dordator.android.app.GlobalPamas;
import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message of the notification centre (table Notification), as GET /message answers it in
 * MessagesResult.message. Field names are the server's JSON keys; the column names are those
 * MessageOperateDao queries by (id is stored as notificationID, receiver_person_id as toUserID,
 * msg_time as sendTime ...). moduleIcon, moduleName, moduleName_en, allName and deptName are
 * filled from the desktop module and the sender's contact when the list is built, not stored.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_NOTIFICATION)
public class Message {

	@DatabaseField(generatedId = true, columnName = BaseConstants.NOTIFICATION_ID)
	public int _id;
	/**
	 * 服务器消息id
	 */
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_NOTIFICATIONID)
	public int id;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_BIZMODULEID)
	public int biz_module_id;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_FROMUSERID)
	public String sender_person_id;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_TOUSERID)
	public int receiver_person_id;
	/**
	 * 0 非待办，1 待办 ...
	 */
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_TODOTYPE)
	public int todo_type;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_TYPEID)
	public int typeID;
	/**
	 * 消息时间，yyyy-MM-dd HH:mm:ss
	 */
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_SENDTIME)
	public String msg_time;
	/**
	 * 1 已读，0 未读
	 */
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_ISREAD)
	public int is_read;
	/**
	 * "1" 已删除
	 */
	@DatabaseField(columnName = "isDelete")
	public String is_delete;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_TITLE)
	public String title;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_CONTENT)
	public String content;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_GOTOMODE)
	public int goto_mode;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_GOTOURL)
	public String goto_url;
	@DatabaseField(columnName = BaseConstants.NOTIFICATION_URGENTTYPE)
	public int urgent_type;
	@DatabaseField(columnName = "pushTime")
	public String push_time;
	@DatabaseField(columnName = "updateTime")
	public String update_time;

	public String moduleIcon;
	private String moduleName;
	public String moduleName_en;
	/**
	 * 发送人姓名
	 */
	public String allName;
	/**
	 * 发送人部门
	 */
	public String deptName;

	public Message() {
	}

	/**
	 * 按当前语言返回模块名称：英文时取 moduleName_en（为空时仍取中文名）
	 */
	public String getModuleName() {
		if (GlobalPamas.language == 1 && moduleName_en != null && moduleName_en.length() > 0) {
			return moduleName_en;
		}
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * msg_time 的日期部分 (yyyy-MM-dd)
	 */
	public String getMsg_Date() {
		if (msg_time == null) {
			return "";
		}
		String time = msg_time.trim();
		int space = time.indexOf(' ');
		return space < 0 ? time : time.substring(0, space);
	}

	/**
	 * msg_time 的时分部分 (HH:mm)
	 */
	public String getMsg_Time() {
		if (msg_time == null) {
			return "";
		}
		String time = msg_time.trim();
		int space = time.indexOf(' ');
		if (space < 0) {
			return "";
		}
		time = time.substring(space + 1).trim();
		return time.length() > 5 ? time.substring(0, 5) : time;
	}
}
