/*
 * One row of the flight upload records: caches the row background, status icon, title, upload
 * state, upload time and the layout that holds the image cells. Each view is found under the row
 * view on first use. The image cells are separate views (see FlyImageItemHolder) that callers
 * place in the image layout.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 航班上传记录一行
 */
public class FlyItemHolder {

	protected View view;

	/**
	 * 整行背景
	 */
	private View flyItem;

	/**
	 * 状态图标
	 */
	private ImageView titleIconItem;

	/**
	 * 航班标题
	 */
	private TextView titleItem;

	/**
	 * 上传状态
	 */
	private TextView statusItem;

	/**
	 * 上传时间
	 */
	private TextView timeItem;

	/**
	 * 图片列表
	 */
	private LinearLayout imageItem;

	public FlyItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 整行背景
	 */
	public View getFlyItem() {
		// The id flyItem is a plain View, and it covers the whole row.
		if (flyItem == null) {
			flyItem = view.findViewById(R.id.flyItem);
		}
		return flyItem;
	}

	/**
	 * 状态图标
	 */
	public ImageView getTitleIconItem() {
		if (titleIconItem == null) {
			// Field names match their layout ids in this class.
			titleIconItem = (ImageView) view.findViewById(R.id.titleIconItem);
		}
		return titleIconItem;
	}

	/**
	 * 航班标题
	 */
	public TextView getTitleItem() {
		if (titleItem == null) {
			titleItem = (TextView) view.findViewById(R.id.titleItem);
		}
		return titleItem;
	}

	/**
	 * 上传状态
	 */
	public TextView getStatusItem() {
		if (statusItem == null) {
			statusItem = (TextView) view.findViewById(R.id.statusItem);
		}
		return statusItem;
	}

	/**
	 * 上传时间
	 */
	public TextView getTimeItem() {
		if (timeItem == null) {
			timeItem = (TextView) view.findViewById(R.id.timeItem);
		}
		return timeItem;
	}

	/**
	 * 图片列表
	 */
	public LinearLayout getImageItem() {
		// A LinearLayout, because callers add image cell views to it.
		if (imageItem == null) {
			imageItem = (LinearLayout) view.findViewById(R.id.imageItem);
		}
		return imageItem;
	}
}
