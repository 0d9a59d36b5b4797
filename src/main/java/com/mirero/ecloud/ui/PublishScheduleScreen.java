package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ScheduleModel;

/**
 * Publishing or editing a schedule, as PublishScheduleController drives it.
 */
public interface PublishScheduleScreen extends Screen {

	ArrayList<ChatMemberModel> getListData();

	void updateGridView();

	void setScheduleId(String scheduleId);

	void setScheduleParamValue(ScheduleModel scheduleModel);

	void onPublishComplete();
}
