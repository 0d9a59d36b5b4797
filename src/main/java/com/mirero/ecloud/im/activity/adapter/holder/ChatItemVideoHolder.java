/*
 * Video message row: adds cached lookups of the TextureVideoView that plays the clip and of the
 * play button icon.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.video.TextureVideoView;

/**
 * 视频消息
 */
public class ChatItemVideoHolder extends ChatItemHolder {

	/**
	 * 视频播放视图
	 */
	private TextureVideoView chatPlayerView;

	/**
	 * 视频播放按钮
	 */
	private ImageView videoPlayerIcon;

	public ChatItemVideoHolder(View view) {
		super(view);
	}

	/**
	 * 视频播放视图
	 */
	public TextureVideoView getChatPlayerView() {
		if (chatPlayerView == null) {
			// The id is movieVideoView, and the cast throws ClassCastException if the layout puts
			// any other view type there.
			chatPlayerView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
		}
		return chatPlayerView;
	}

	/**
	 * 视频播放按钮
	 */
	public ImageView getVideoPlayerIcon() {
		if (videoPlayerIcon == null) {
			// Cached after the first lookup, the same as the other getters.
			videoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
}
