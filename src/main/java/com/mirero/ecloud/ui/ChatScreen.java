/*
 * Callbacks a chat screen implements: message lists to refresh, send results, read notices,
 * user-status maps, and changes to the title and button states.
 */
package com.mirero.ecloud.ui;

import java.util.ArrayList;
import java.util.Map;

import com.mirero.ecloud.model.ChatContentModel;

/**
 * A chat (one-to-one or group), as IMChatController and YhbyChangeBg drive it.
 */
public interface ChatScreen extends Screen {

	void refreshListView(int type, ArrayList<ChatContentModel> result);

	void updateListView();

	void messageSent(int id, int result);

	/**
	 * onReadNotice carries an info String besides the message id, while onReadNoticeForSingle
	 * carries only the id.
	 */
	void onReadNotice(long msgid, String info);

	void onReadNoticeForSingle(long msgid);

	void notifyUserStatus(Map statusMap);

	void sendForwardMessage();

	void setSubject(String subject);

	void setBackButtonTitle(String text);

	void setFunctionButtonStatus(boolean enable);

	void setSendButtonEnable();

	void setTopCallValid(boolean isVisible);

	void setYhbyView(int msgType);

	void YhbyChangedBg(int msgType);

	int getFirstChatTime();
}
