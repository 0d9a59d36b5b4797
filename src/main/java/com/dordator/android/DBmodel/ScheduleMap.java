package com.dordator.android.DBmodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an OA schedule (scheduleId, the key ScheduleMapDao reads and deletes by) to the event
 * written for it into the phone's calendar (eventId).
 */
@DatabaseTable(tableName = "ScheduleMap")
public class ScheduleMap {

	@DatabaseField(id = true, columnName = "scheduleId")
	public int scheduleId;
	@DatabaseField(columnName = "eventId")
	public long eventId;

	public ScheduleMap() {
	}
}
