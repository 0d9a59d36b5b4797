/*
 * A plain ListView subclass with only the three standard constructors; it adds no behaviour, so it
 * lays out and scrolls exactly like ListView.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 会话列表(转发/分享时选择会话)
 */
public class ChatListView extends ListView {

	public ChatListView(Context context) {
		super(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
