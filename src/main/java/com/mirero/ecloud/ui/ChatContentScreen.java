package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.model.ChatContentModel;

/**
 * The message records of one chat, as IMChatContentRecordController pages them in.
 */
public interface ChatContentScreen extends Screen {

	void loadComplete(int totalPages, int pageno, ArrayList<ChatContentModel> chatlist);
}
