package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.model.ScheduleModel;

/**
 * The schedule list, as ScheduleController and ScheduleListAdapter drive it.
 */
public interface ScheduleScreen extends Screen {

	void loadSchedule(ArrayList<ScheduleModel> list);

	ArrayList<ScheduleModel> getScheduleModels();

	void notifyChanged();

	int getReadTag();

	void setReadTag(int tag);

	void startChat(ScheduleModel model);
}
