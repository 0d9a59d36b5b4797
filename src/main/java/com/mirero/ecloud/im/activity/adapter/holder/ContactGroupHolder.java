/*
 * Group row of the frequent contacts list: caches the expand/collapse icon and the group name,
 * each found under the row view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 常用联系人列表的分组行
 */
public class ContactGroupHolder {

	protected View view;

	/**
	 * 展开/收起图标
	 */
	private ImageView ivDeptIcon;

	/**
	 * 分组名称
	 */
	private TextView tvDeptName;

	public ContactGroupHolder(View view) {
		this.view = view;
	}

	/**
	 * 展开/收起图标
	 */
	public ImageView getIvDeptIcon() {
		// The ids ivDeptIcon and tvDeptName are also used by GroupHolder, so one layout can serve
		// both holders.
		if (ivDeptIcon == null) {
			ivDeptIcon = (ImageView) view.findViewById(R.id.ivDeptIcon);
		}
		return ivDeptIcon;
	}

	/**
	 * 分组名称
	 */
	public TextView getTvDeptName() {
		if (tvDeptName == null) {
			tvDeptName = (TextView) view.findViewById(R.id.tvDeptName);
		}
		return tvDeptName;
	}
}
