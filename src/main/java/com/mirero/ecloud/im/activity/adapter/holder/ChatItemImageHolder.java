/*
 * Image message row; it adds no views and uses only the inherited chat row getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;

/**
 * 图片消息
 */
public class ChatItemImageHolder extends ChatItemHolder {

	public ChatItemImageHolder(View view) {
		super(view);
	}
}
