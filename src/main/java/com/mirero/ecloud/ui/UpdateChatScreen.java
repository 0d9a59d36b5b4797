package com.mirero.ecloud.ui;

/**
 * Renaming a group, as UpdateChatController reports it.
 */
public interface UpdateChatScreen extends Screen {

	void onUpdateFinish(String groupname);

	void onError(String errMsg);
}
