/*
 * Maps one search-history row through ORMLite; count and time let the history be ranked by use and
 * by recency.
 */
package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A keyword the user searched the address book for (table ContactSearchHistory).
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_CONTACTSEARCHHISTORY)
public class ContactHistory {

	/**
	 * Generated local key; unlike the other tables, here it is named id.
	 */
	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int id;
	@DatabaseField(columnName = BaseConstants.CONTACTSEARCHHISTORY_KEYWORD)
	public String keyword;
	/**
	 * Login the keyword belongs to, so each user's history is read separately.
	 */
	@DatabaseField(columnName = BaseConstants.CONTACTSEARCHHISTORY_USERID)
	public int userID;
	/**
	 * 最后一次搜索时间，按此降序显示
	 */
	@DatabaseField(columnName = BaseConstants.CONTACTSEARCHHISTORY_TIME)
	public String time;
	/**
	 * 搜索次数
	 */
	@DatabaseField(columnName = BaseConstants.CONTACTSEARCHHISTORY_COUNT)
	public int count;

	public ContactHistory() {
	}
}
