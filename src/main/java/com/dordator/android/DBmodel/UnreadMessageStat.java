package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The unread counts of table UnreadNotificationStat: per module (bizModuleID), type and user. The
 * table is the one UnreadMessage reads and writes with all its columns; this class maps only the
 * counting columns, so creating it after UnreadMessage finds the table already there.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_UNREADMESSAGE)
public class UnreadMessageStat {

	@DatabaseField(generatedId = true, columnName = BaseConstants.UNREADMESSAGE_ID)
	public int _id;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TYPEID)
	public int typeID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_BIZMODULEID)
	public int bizModuleID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_TOUSERID)
	public int toUserID;
	@DatabaseField(columnName = BaseConstants.UNREADMESSAGE_COUNT)
	public int count;

	public UnreadMessageStat() {
	}
}
