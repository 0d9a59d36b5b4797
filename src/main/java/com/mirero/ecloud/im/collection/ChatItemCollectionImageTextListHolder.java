/*
 * Holder for a row with several image-text items, adding a ListView (id muti_image_text_lv), found
 * on first use and then cached, to the parent's shared row views.
 */
package com.mirero.ecloud.im.collection;

import android.view.View;
import android.widget.ListView;

import com.mirero.ecloud.R;

/**
 * 多图文收藏
 */
public class ChatItemCollectionImageTextListHolder extends ChatItemCollectionHolder {

	/**
	 * 多图文列表
	 */
	private ListView listview;

	public ChatItemCollectionImageTextListHolder(View view) {
		super(view);
	}

	/**
	 * 多图文列表
	 */
	public ListView getListview() {
		if (listview == null) {
			listview = (ListView) view.findViewById(R.id.muti_image_text_lv);
		}
		return listview;
	}
}
