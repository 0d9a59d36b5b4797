/*
 * Holder for text, voice and single image-text rows; all three show their content in one TextView
 * that is found on first use and then cached.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 文字/语音/单图文收藏
 */
public class ChatItemCollectionTextHolder extends ChatItemCollectionHolder {

	/**
	 * 文字内容
	 */
	private TextView tvChatContent;

	public ChatItemCollectionTextHolder(View view) {
		super(view);
	}

	/**
	 * 文字内容
	 */
	public TextView getTvChatContent() {
		if (tvChatContent == null) {
			tvChatContent = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return tvChatContent;
	}
}
