package com.mirero.ecloud.ui;

/**
 * A "yhwy" chat, as YhwyChatController drives it.
 */
public interface YhwyChatScreen extends Screen {

	void notifyChangeData();

	void onMessageSent(int sendflag, int messageId);

	int getFirstChatTime();
}
