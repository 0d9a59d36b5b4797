/*
 * Single-image-text message row: adds cached title and image lookups, plus a second name for the
 * inherited bubble getter.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 单图文消息
 */
public class ChatItemSingleImageTextHolder extends ChatItemHolder {

	/**
	 * 单图文标题
	 */
	private TextView tvChatTitle;

	/**
	 * 单图文图片
	 */
	private ImageView tvChatImage;

	public ChatItemSingleImageTextHolder(View view) {
		super(view);
	}

	/**
	 * 单图文标题
	 */
	public TextView getTvChatTitle() {
		if (tvChatTitle == null) {
			tvChatTitle = (TextView) view.findViewById(R.id.tvChatTitle);
		}
		return tvChatTitle;
	}

	/**
	 * 单图文图片
	 */
	public ImageView getTvChatImage() {
		// Despite the tv prefix, this returns an ImageView found under the id ivChatImage.
		if (tvChatImage == null) {
			tvChatImage = (ImageView) view.findViewById(R.id.ivChatImage);
		}
		return tvChatImage;
	}

	/**
	 * 单图文气泡
	 */
	public View getchatContentCell() {
		// Differs from the inherited getChatContentCell only in its lowercase g, and shares that
		// getter's cached field.
		return getChatContentCell();
	}
}
