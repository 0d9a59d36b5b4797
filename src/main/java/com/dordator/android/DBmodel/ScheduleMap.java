package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A schedule known to the app, by its id (the key ScheduleMapDao writes, reads and deletes by).
 */
@DatabaseTable(tableName = "ScheduleMap")
public class ScheduleMap {

	@DatabaseField(id = true, columnName = "scheduleId")
	public int scheduleId;

	public ScheduleMap() {
	}
}
