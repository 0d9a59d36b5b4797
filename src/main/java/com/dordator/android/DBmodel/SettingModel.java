package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A module whose message notification the user switched (table NotificationSetting); orderIndex
 * holds the module id.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_NOTIFICATIONSETTING)
public class SettingModel {

	@DatabaseField(generatedId = true, columnName = BaseConstants.COLUMN_ID)
	public int _id;
	@DatabaseField(columnName = "title")
	public String title;
	/**
	 * 1 开，0 关
	 */
	@DatabaseField(columnName = "isOpen")
	public int isOpen;
	@DatabaseField(columnName = "orderIndex")
	public int orderIndex;

	public SettingModel() {
	}
}
