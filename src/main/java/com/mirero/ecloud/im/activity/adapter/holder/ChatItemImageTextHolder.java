/*
 * Multi-image-text message row: adds a cached lookup of the nested list that shows the articles.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ListView;

import com.mirero.ecloud.R;

/**
 * 多图文消息
 */
public class ChatItemImageTextHolder extends ChatItemHolder {

	/**
	 * 多图文列表
	 */
	private ListView listview;

	public ChatItemImageTextHolder(View view) {
		super(view);
	}

	/**
	 * 多图文列表
	 */
	public ListView getListview() {
		// The id is muti_image_text_lv; the cast fails at runtime if that id is not a ListView.
		if (listview == null) {
			listview = (ListView) view.findViewById(R.id.muti_image_text_lv);
		}
		return listview;
	}
}
