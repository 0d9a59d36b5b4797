/*
 * Holder for image chat rows, adding the avatar, send status, send progress and image views to the
 * date view. Each getter calls findViewById on the stored row view the first time it is used and
 * caches the result in its field.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirero.ecloud.R;

public class ChatItemImageHolder extends ChatItemHolder {

	/**
	 * 用户头像
	 */
	private ImageView ivUserAlbum;
	/**
	 * 消息发送状态
	 */
	private ImageView ivSendStatus;
	
	/**
	 * 消息发送进度条
	 */
	private ProgressBar sendProgress;
	/**
	 * 消息内容 文字/图片
	 */
	private ImageView ivChatImage;
	
	public ChatItemImageHolder(View view) {
		super(view);
	}

	public ImageView getIvUserAlbum() {
		// A null field means the view has not been looked up yet; if the layout lacks the id, the
		// field stays null and the lookup repeats on each call.
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	/**
	 * @return the ivChatImage
	 */
	public ImageView getIvChatImage() {
		if (ivChatImage == null) {
			ivChatImage = (ImageView) view.findViewById(R.id.ivChatImage);
		}
		return ivChatImage;
	}
}
