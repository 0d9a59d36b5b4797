/*
 * Fills a schedule-detail screen in two separate calls, one for the ScheduleModel and one for its
 * ChatMemberModel member list.
 */
package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;

/**
 * One schedule, as ScheduleDetailController fills it.
 */
public interface ScheduleDetailScreen extends Screen {

	void bindData(ScheduleModel schedule);

	void loadMember(ArrayList<ChatMemberModel> members);
}
