/*
 * Holder for multi-item news rows, adding the lead photo, the title drawn over the photo, a
 * loading bar, a failure tip, the item container and the top and bottom slot layouts. Every view
 * is found lazily on first request and cached, so an unused view is never searched for.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemMultNewsHolder extends ChatItemHolder {
	
	/**
	 * 新闻照片
	 */
	private ImageView ivNewsPhoto;
	/**
	 * 新闻标题（图片中）
	 */
	private TextView tvNewsTitleInImage;
	/**
	 * 图片的加载进度条
	 */
	private ProgressBar imgLoadingBar;
	/**
	 * 下载失败提示
	 */
	private TextView tvDownloadFailTips;
	/**
	 * 图文消息布局容器
	 */
	private LinearLayout newsItemContainer;
	/**
	 * 上方的一项布局
	 */
	private LinearLayout topSlotLayout;
	/**
	 * 下方的一项布局
	 */
	private LinearLayout bottomSlotLayout;
	
	public ChatItemMultNewsHolder(View view) {
		super(view);
	}
	
	public ImageView getIvNewsPhoto() {
		if (ivNewsPhoto == null) {
			// Uses the same photo id as the single-news holder, so both row layouts must define
			// reader_app_item_photo_iv for this lookup to succeed.
			ivNewsPhoto = (ImageView) view.findViewById(
					R.id.reader_app_item_photo_iv);
		}
		return ivNewsPhoto;
	}
	
	public TextView getTvNewsTitleInImage() {
		if (tvNewsTitleInImage == null) {
			tvNewsTitleInImage = (TextView) view.findViewById(
					R.id.title_textview_in_image);
		}
		return tvNewsTitleInImage;
	}
	
	public ProgressBar getImgLoadingBar() {
		if (imgLoadingBar == null) {
			// item_loading_pb and download_fail_tips are also shared ids with the single-news
			// holder.
			imgLoadingBar = (ProgressBar) view.findViewById(
					R.id.item_loading_pb);
		}
		return imgLoadingBar;
	}
	
	public TextView getTvDownloadFailTips() {
		if (tvDownloadFailTips == null) {
			tvDownloadFailTips = (TextView) view.findViewById(
					R.id.download_fail_tips);
		}
		return tvDownloadFailTips;
	}
	
	public LinearLayout getNewsItemContainer() {
		if (newsItemContainer == null) {
			newsItemContainer = (LinearLayout) view.findViewById(
					R.id.news_itemcontainer);
		}
		return newsItemContainer;
	}
	
	public LinearLayout getTopSlotLayout() {
		if (topSlotLayout == null) {
			// topSlot and bottomSlot are separate child layouts of the same row, each returned as
			// its own LinearLayout.
			topSlotLayout = (LinearLayout) view.findViewById(
					R.id.topSlot);
		}
		return topSlotLayout;
	}
	
	public LinearLayout getBottomSlotLayout() {
		if (bottomSlotLayout == null) {
			bottomSlotLayout = (LinearLayout) view.findViewById(
					R.id.bottomSlot);
		}
		return bottomSlotLayout;
	}
}
