/*
 * Text and long-text message row: adds cached lookups of a receipt mark and the LinearLayout that
 * holds the text content.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirero.ecloud.R;

/**
 * 文字消息 / 长文字消息
 */
public class ChatItemTextHolder extends ChatItemHolder {

	/**
	 * 回执标记
	 */
	private ImageView ivReceipt;

	/**
	 * 文字内容区
	 */
	private LinearLayout llChatContent;

	public ChatItemTextHolder(View view) {
		super(view);
	}

	/**
	 * 回执标记
	 */
	public ImageView getIvReceipt() {
		if (ivReceipt == null) {
			// This is separate from the parent's receipt icon (dingxiaoxi_view); here the id is
			// ivReceipt.
			ivReceipt = (ImageView) view.findViewById(R.id.ivReceipt);
		}
		return ivReceipt;
	}

	/**
	 * 文字内容区
	 */
	public LinearLayout getLlChatContent() {
		// The id is ll_textContent, and the cast requires that view to be a LinearLayout.
		if (llChatContent == null) {
			llChatContent = (LinearLayout) view.findViewById(R.id.ll_textContent);
		}
		return llChatContent;
	}
}
