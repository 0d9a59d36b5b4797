/*
 * Label row in a list: caches its single label text view after the first lookup.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 列表中的标签行
 */
public class LabelHolder {

	protected View view;

	/**
	 * 标签文字
	 */
	private TextView deptTip;

	public LabelHolder(View view) {
		this.view = view;
	}

	/**
	 * 标签文字
	 */
	public TextView getDeptTip() {
		// The id is deptTip, and the search runs only while the field is null.
		if (deptTip == null) {
			deptTip = (TextView) view.findViewById(R.id.deptTip);
		}
		return deptTip;
	}
}
