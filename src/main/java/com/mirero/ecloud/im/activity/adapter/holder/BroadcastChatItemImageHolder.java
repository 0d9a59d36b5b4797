/*
 * Image broadcast row: adds a cached lookup of the image content view to the shared broadcast row
 * getters.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

/**
 * 图片广播
 */
public class BroadcastChatItemImageHolder extends BroadcastChatItemHolder {

	/**
	 * 图片内容
	 */
	private ImageView contentView;

	public BroadcastChatItemImageHolder(View view) {
		super(view);
	}

	/**
	 * 图片内容
	 */
	public ImageView getContentView() {
		// Cached after the first lookup, the same as the parent getters.
		if (contentView == null) {
			contentView = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return contentView;
	}
}
