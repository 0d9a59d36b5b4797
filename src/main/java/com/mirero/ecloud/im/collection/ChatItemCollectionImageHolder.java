/*
 * Holder for an image row of the favourites list, adding one image view, found on first use and
 * then cached, to the parent's shared row views.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ImageView;

import com.mirero.ecloud.R;

/**
 * 图片收藏
 */
public class ChatItemCollectionImageHolder extends ChatItemCollectionHolder {

	/**
	 * 图片
	 */
	private ImageView ivImageIco;

	public ChatItemCollectionImageHolder(View view) {
		super(view);
	}

	/**
	 * 图片
	 */
	public ImageView getIvImageIco() {
		if (ivImageIco == null) {
			ivImageIco = (ImageView) view.findViewById(R.id.ivImageIco);
		}
		return ivImageIco;
	}
}
