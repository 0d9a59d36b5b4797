/*
 * Text broadcast row: adds a cached lookup of the text content view to the shared broadcast row
 * getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 文字广播
 */
public class BroadcastChatItemTextHolder extends BroadcastChatItemHolder {

	/**
	 * 文字内容
	 */
	private TextView contentText;

	public BroadcastChatItemTextHolder(View view) {
		super(view);
	}

	/**
	 * 文字内容
	 */
	public TextView getContentText() {
		// Cached after the first lookup, the same as the parent getters.
		if (contentText == null) {
			contentText = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return contentText;
	}
}
