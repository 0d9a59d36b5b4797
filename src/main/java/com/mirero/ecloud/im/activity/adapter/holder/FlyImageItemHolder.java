/*
 * One image cell in a flight upload record: caches the image view and its delete icon, each found
 * under the cell view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

/**
 * 航班上传的图片格
 */
public class FlyImageItemHolder {

	protected View view;

	/**
	 * 图片
	 */
	private ImageView iamgeItem;

	/**
	 * 删除图标
	 */
	private ImageView deleteItem;

	public FlyImageItemHolder(View view) {
		this.view = view;
	}

	/**
	 * 图片
	 */
	public ImageView getIamgeItem() {
		// The misspelt field name matches its layout id, iamgeItem, so the two must change
		// together.
		if (iamgeItem == null) {
			iamgeItem = (ImageView) view.findViewById(R.id.iamgeItem);
		}
		return iamgeItem;
	}

	/**
	 * 删除图标
	 */
	public ImageView getDeleteItem() {
		// Cached after the first lookup, the same as the image getter.
		if (deleteItem == null) {
			deleteItem = (ImageView) view.findViewById(R.id.deleteItem);
		}
		return deleteItem;
	}
}
