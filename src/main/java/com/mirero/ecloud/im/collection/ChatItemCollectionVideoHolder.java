/*
 * Holder for a video row of the favourites list: besides the shared row views, it finds the player
 * view, the thumbnail, the download progress bar and the play icon. Each one is cached after its
 * first successful lookup.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirero.ecloud.R;
import com.mirero.ecloud.im.video.TextureVideoView;

/**
 * 视频收藏
 */
public class ChatItemCollectionVideoHolder extends ChatItemCollectionHolder {

	/**
	 * 视频播放视图
	 */
	private TextureVideoView chatPlayerView;

	/**
	 * 视频缩略图
	 */
	private ImageView ivImageIcoNomal;

	/**
	 * 下载进度条
	 */
	private ProgressBar ivloadingBar;

	/**
	 * 播放按钮
	 */
	private ImageView videoPlayerIcon;

	public ChatItemCollectionVideoHolder(View view) {
		super(view);
	}

	/**
	 * 视频播放视图
	 */
	public TextureVideoView getChatPlayerView() {
		if (chatPlayerView == null) {
			// The layout id here is movieVideoView, not the field's name. The thumbnail
			// (ivImageIco_nomal) and play icon (ivVideoPlayerIcon) ids also differ from their
			// fields.
			chatPlayerView = (TextureVideoView) view.findViewById(R.id.movieVideoView);
		}
		return chatPlayerView;
	}

	/**
	 * 视频缩略图
	 */
	public ImageView getIvImageIcoNomal() {
		if (ivImageIcoNomal == null) {
			ivImageIcoNomal = (ImageView) view.findViewById(R.id.ivImageIco_nomal);
		}
		return ivImageIcoNomal;
	}

	/**
	 * 下载进度条
	 */
	public ProgressBar getIvloadingBar() {
		if (ivloadingBar == null) {
			ivloadingBar = (ProgressBar) view.findViewById(R.id.ivloadingBar);
		}
		return ivloadingBar;
	}

	/**
	 * 播放按钮
	 */
	public ImageView getVideoPlayerIcon() {
		if (videoPlayerIcon == null) {
			videoPlayerIcon = (ImageView) view.findViewById(R.id.ivVideoPlayerIcon);
		}
		return videoPlayerIcon;
	}
}
