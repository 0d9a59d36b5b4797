package com.mirero.ecloud.ui;

/**
 * The settings pages, as MoreController drives them.
 */
public interface MoreScreen extends Screen {

	void setMessageSyncMode(int mode);
}
