/*
 * Holder for text chat rows, adding the avatar, send status, send progress and content text views
 * to the inherited date view. Each getter finds its view on first use and caches it.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemTextHolder extends ChatItemHolder {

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
	private TextView tvContent;
	
	public ChatItemTextHolder(View view) {
		super(view);
	}

	/**
	 * 用户头像
	 */
	public ImageView getIvUserAlbum() {
		if (ivUserAlbum == null) {
			ivUserAlbum = (ImageView) view.findViewById(R.id.ivUserAlbum);
		}
		return ivUserAlbum;
	}

	/**
	 * 消息发送状态
	 */
	public ImageView getIvSendStatus() {
		if (ivSendStatus == null) {
			ivSendStatus = (ImageView) view.findViewById(R.id.ivSendStatus);
		}
		return ivSendStatus;
	}

	/**
	 * 消息发送进度条
	 */
	public ProgressBar getSendProgress() {
		if (sendProgress == null) {
			sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
		}
		return sendProgress;
	}

	/**
	 * 消息内容 文字/图片
	 */
	public TextView getTvContent() {
		if (tvContent == null) {
			// The content view is looked up by tvChatContent; ids in the image holder differ only
			// at the content view.
			tvContent = (TextView) view.findViewById(R.id.tvChatContent);
		}
		return tvContent;
	}
}
