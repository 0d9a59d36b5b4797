/*
 * Finds all seven child views of a member cell or selection row at once, in the constructor, and
 * exposes them as public fields for the adapter to fill. If the inflated layout lacks one of the
 * ids, that field is null, so callers must check before using it.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 成员一格 / 选择成员一行 (im_chat_members_item, im_chat_addmember_item)
 */
public class ChatMemberHolder {

	/** 选择框 */
	public CheckBox chk;
	/** 缩进区 */
	public View deptDiv;
	/** 头像 / 部门展开图标 */
	public ImageView icon;
	/** 在线状态图标 */
	public ImageView leaveico;
	/** 删除标记 */
	public ImageView ivDeleteIco;
	/** 编辑标记 */
	public ImageView ivEditIcon;
	/** 名称 */
	public TextView title;

	public ChatMemberHolder(View view) {
		chk = (CheckBox) view.findViewById(R.id.chk);
		deptDiv = view.findViewById(R.id.deptDiv);
		icon = (ImageView) view.findViewById(R.id.icon);
		leaveico = (ImageView) view.findViewById(R.id.leaveico);
		ivDeleteIco = (ImageView) view.findViewById(R.id.ivDeleteIco);
		ivEditIcon = (ImageView) view.findViewById(R.id.iv_edit_icon);
		title = (TextView) view.findViewById(R.id.title);
	}
}
