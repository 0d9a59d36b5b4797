package com.mirero.ecloud.ui;

/**
 * A broadcast conversation, as BroadcastChatController drives it.
 */
public interface BroadcastChatScreen extends Screen {

	void notifyChangeData();
}
