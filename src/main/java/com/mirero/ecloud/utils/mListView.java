package com.mirero.ecloud.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that sits inside a scrolling cell (the articles of a multi image-text message):
 * setListViewHeightBasedOnChildren makes a list as high as all its rows, so it shows every row
 * without scrolling on its own.
 */
public class mListView extends ListView {

	public mListView(Context context) {
		super(context);
	}

	public mListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the height of listView to the measured height of all its rows and the dividers between
	 * them. Does nothing while the list has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
