package com.dordator.android.model;

import java.util.ArrayList;

/**
 * One group of message search results: the module name and its messages.
 */
public class Search4ShowInfo {
    public String typeName;
    public ArrayList<MessageReminder> searchResult;
}
