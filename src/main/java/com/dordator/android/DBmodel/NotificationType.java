package com.dordator.android.DBmodel;

import com.dordator.android.utility.BaseConstants;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The kinds of notification messages (table NotificationType): type id and its name.
 */
@DatabaseTable(tableName = BaseConstants.TABLENAME_NOTIFICATIONTYPE)
public class NotificationType {

	@DatabaseField(id = true, columnName = BaseConstants.NOTIFICATIONTYPE_TYPEID)
	public int typeID;
	@DatabaseField(columnName = BaseConstants.NOTIFICATIONTYPE_TYPENAME)
	public String typeName;

	public NotificationType() {
	}
}
