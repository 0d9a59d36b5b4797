/*
 * Holder for single-news rows, adding the title, date, photo, summary, loading bar, failure tip
 * and news layout to the inherited date view. Each getter searches the stored row view once and
 * keeps the result for later calls.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemSingleNewsHolder extends ChatItemHolder {
	/**
	 * 新闻标题
	 */
	private TextView tvNewsTitle;
	/**
	 * 新闻日期
	 */
	private TextView tvNewsDate;
	/**
	 * 新闻照片
	 */
	private ImageView ivNewsPhoto;
	/**
	 * 新闻摘要
	 */
	private TextView tvNewsContent;
	/**
	 * 图片的加载进度条
	 */
	private ProgressBar loadingBar;
	/**
	 * 下载失败提示
	 */
	private TextView tvDownloadFailTips;
	/**
	 * 新闻布局容器
	 */
	private LinearLayout newsLayout;
	
	public ChatItemSingleNewsHolder(View view) {
		super(view);
	}
	
	public TextView getTvNewsTitle() {
		if (tvNewsTitle == null) {
			tvNewsTitle = (TextView) view.findViewById(
					R.id.reader_app_item_title_tv);
		}
		return tvNewsTitle;
	}
	
	public TextView getTvNewsDate() {
		if (tvNewsDate == null) {
			tvNewsDate = (TextView) view.findViewById(
					R.id.reader_app_item_date_tv);
		}
		return tvNewsDate;
	}
	
	public ImageView getIvNewsPhoto() {
		if (ivNewsPhoto == null) {
			// Same id as the multi-news photo, so both layouts must define
			// reader_app_item_photo_iv.
			ivNewsPhoto = (ImageView) view.findViewById(
					R.id.reader_app_item_photo_iv);
		}
		return ivNewsPhoto;
	}
	
	public TextView getTvNewsContent() {
		if (tvNewsContent == null) {
			tvNewsContent = (TextView) view.findViewById(
					R.id.reader_app_item_content_tv);
		}
		return tvNewsContent;
	}
	
	public ProgressBar getLoadingBar() {
		if (loadingBar == null) {
			loadingBar = (ProgressBar) view.findViewById(
					R.id.item_loading_pb);
		}
		return loadingBar;
	}
	
	public TextView getTvDownloadFailTips() {
		if (tvDownloadFailTips == null) {
			tvDownloadFailTips = (TextView) view.findViewById(
					R.id.download_fail_tips);
		}
		return tvDownloadFailTips;
	}
	
	public LinearLayout getNewsLayout() {
		if (newsLayout == null) {
			// The news layout field is backed by the topSlot id, the same id that
			// ChatItemMultNewsHolder exposes as its top slot.
			newsLayout = (LinearLayout) view.findViewById(
					R.id.topSlot);
		}
		return newsLayout;
	}
}
