package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A keyword the user searched the messages for (table NotificationSearchHistory). The generated
 * _id lets createOrUpdate rewrite an entry read back from the table.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_MESSAGESEARCHHISTORY)
public class MessageSearchHistory {

	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int _id;
	@DatabaseField(columnName = BaseConstants.MESSAGESEARCHHISTORY_KEYWORD)
	public String keyword;
	@DatabaseField(columnName = BaseConstants.MESSAGESEARCHHISTORY_USERID)
	public int userID;
	@DatabaseField(columnName = BaseConstants.MESSAGESEARCHHISTORY_TIME)
	public String time;
	@DatabaseField(columnName = BaseConstants.MESSAGESEARCHHISTORY_COUNT)
	public int count;

	public MessageSearchHistory() {
	}
}
