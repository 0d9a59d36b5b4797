/*
 * Callbacks a conversation-list screen implements: ChatModel lists to redraw, search results split
 * into chats and contacts, and events for single chats.
 */
package com.mirero.ecloud.ui;

import java.util.List;
import java.util.Map;

import com.mirero.ecloud.model.ChatModel;

/**
 * The conversation list, as ConversationController drives it.
 */
public interface ConversationScreen extends Screen {

	void notifyDataSetChanged(List<ChatModel> chats);

	void notifySearchDataSetChanged(List<ChatModel> chats, List<ChatModel> contacts);

	void notifyUserStatus(Map statusMap);

	void onChatArrived(String chatid, String subject, int chattype, int unread, int chattime);

	void onGroupQuit(String chatid);

	/**
	 * Carries both the new and the old name, with the chat's type and an int time.
	 */
	void onUpdateGroupTitle(String chatId, String newName, String oldName, int chattype, int time);

	void markAllRead();

	void refresh();
}
