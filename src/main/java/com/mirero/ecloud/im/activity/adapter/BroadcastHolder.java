/*
 * Looks up the four views of a broadcast row once, in the constructor, so the holder can stay with
 * the row and its references can be reused on every bind.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 广播列表一行
 */
public class BroadcastHolder {

	/** 未读标记 */
	public ImageView notice;
	/** 标题 */
	public TextView title;
	/** 发送人 */
	public TextView sendUser;
	/** 发送时间 */
	public TextView sendTime;

	public BroadcastHolder(View view) {
		notice = (ImageView) view.findViewById(R.id.iv_newnotice);
		title = (TextView) view.findViewById(R.id.tv_broadcasttitle);
		sendUser = (TextView) view.findViewById(R.id.tv_broadcastuser);
		sendTime = (TextView) view.findViewById(R.id.tv_broadcasttime);
	}
}
