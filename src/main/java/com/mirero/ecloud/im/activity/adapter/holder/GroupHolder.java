/*
 * Department row of the organisation tree: caches the department icon and name, each found under
 * the row view on first use.
 */
package com.mirero.ecloud.im.activity.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 组织架构的部门行
 */
public class GroupHolder {

	protected View view;

	/**
	 * 部门图标
	 */
	private ImageView ivDeptIcon;

	/**
	 * 部门名称
	 */
	private TextView tvDeptName;

	public GroupHolder(View view) {
		this.view = view;
	}

	/**
	 * 部门图标
	 */
	public ImageView getIvDeptIcon() {
		// Uses the same ids as ContactGroupHolder, ivDeptIcon and tvDeptName.
		if (ivDeptIcon == null) {
			ivDeptIcon = (ImageView) view.findViewById(R.id.ivDeptIcon);
		}
		return ivDeptIcon;
	}

	/**
	 * 部门名称
	 */
	public TextView getTvDeptName() {
		// Cached after the first lookup, the same as the icon getter.
		if (tvDeptName == null) {
			tvDeptName = (TextView) view.findViewById(R.id.tvDeptName);
		}
		return tvDeptName;
	}
}
