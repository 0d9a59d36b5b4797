package com.mirero.ecloud.ui;

import java.util.Map;

/**
 * The common contacts and groups, as IMContactController drives it.
 */
public interface ContactScreen extends Screen {

	void notifyUserStatus(Map statusMap);

	void notifyDataSetChanged();
}
