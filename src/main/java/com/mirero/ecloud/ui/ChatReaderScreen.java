package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.model.ChatContentModel;
import com.mirero.ecloud.model.ChatMemberModel;

/**
 * Who has read a message, as ChatReaderController fills it.
 */
public interface ChatReaderScreen extends Screen {

	void setMessageText(ChatContentModel model);

	void setReadCount(int readCount, int unreadCount);

	void notifyDataChanged(ArrayList<ChatMemberModel> readlist, ArrayList<ChatMemberModel> unreadlist);
}
