package com.mirero.ecloud.ui;

import java.util.List;

import com.mirero.ecloud.model.ChatMemberModel;

/**
 * The members and settings of a chat, as IMChatInfoController drives it.
 */
public interface ChatInfoScreen extends Screen {

	List<ChatMemberModel> getListData();

	void updateGridView();

	void dismissProgress();

	void setTop(boolean isTop);

	void setHideStatusView(int hideStatus, boolean isTop);

	void setAddContact(boolean isAdded, boolean isBack);

	void quitGroup();

	void removeMember();

	void setTitle(String subject);
}
