package com.mirero.ecloud.ui;

import com.mirero.ecloud.ec.model.PlatformChat;

/**
 * A service-account chat, as PlatformChatController drives it.
 */
public interface PlatformChatScreen extends Screen {

	void setTitle(String title);

	void notifyDataChanged(PlatformChat chat);
}
