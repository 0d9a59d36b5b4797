/*
 * Callbacks a contact-selection screen implements: it gets DeptElement lists from queries and
 * searches, has check states set, and submits the chosen ids as one String.
 */
package com.mirero.ecloud.ui;

import java.util.ArrayList;

import com.mirero.ecloud.im.activity.DeptElement;

/**
 * Choosing contacts, as ChatContactSelectController drives it.
 */
public interface ChatContactSelectScreen extends Screen {

	void onQueryResult(ArrayList<DeptElement> elements);

	void onSearchResult(ArrayList<DeptElement> elements);

	void setContactSelected(DeptElement element, boolean checked);

	/**
	 * Sets one checked value for a whole list instead of a single element.
	 */
	void setContactSelected(ArrayList<DeptElement> elements, boolean checked);

	void setSearchContactSelected(DeptElement element, boolean checked);

	void setCheckAllButton(boolean checkAll, boolean enable);

	void submitResult(String ids);

	void startChat(int chatType, String chatId, String subject);
}
