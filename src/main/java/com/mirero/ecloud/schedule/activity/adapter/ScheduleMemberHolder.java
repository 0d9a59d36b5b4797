/*
 * Caches the child views of one member cell, so an adapter looks them up once per cell view.
 */
package com.mirero.ecloud.schedule.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 日程成员一格 (im_chat_members_item)
 */
public class ScheduleMemberHolder {

	/** 头像 */
	public ImageView icon;
	/** 在线状态图标 */
	public ImageView leaveico;
	/** 删除标记 */
	public ImageView ivDeleteIco;
	/** 编辑标记 */
	public ImageView ivEditIcon;
	/** 名称 */
	public TextView title;

	/**
	 * Each id must exist in the given view with the cast type; otherwise the field is null or the
	 * cast throws.
	 */
	public ScheduleMemberHolder(View view) {
		icon = (ImageView) view.findViewById(R.id.icon);
		leaveico = (ImageView) view.findViewById(R.id.leaveico);
		ivDeleteIco = (ImageView) view.findViewById(R.id.ivDeleteIco);
		ivEditIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);
		title = (TextView) view.findViewById(R.id.title);
	}
}
