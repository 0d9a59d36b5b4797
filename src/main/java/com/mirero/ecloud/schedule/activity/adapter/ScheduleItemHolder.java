/*
 * Caches the child views of one schedule row, so an adapter looks them up once per row view and on
 * reuse only sets text and images.
 */
package com.mirero.ecloud.schedule.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;

/**
 * 日程列表一行 (schedule_list_item)
 */
public class ScheduleItemHolder {

	/** 日期栏 */
	public View dateView;
	/** 日期 */
	public TextView dateText;
	/** 开始时间 */
	public TextView starttimeText;
	/** 结束时间 */
	public TextView endtimeText;
	/** 标题 */
	public TextView titleText;
	/** 内容 */
	public TextView contentText;
	/** 提醒类型 */
	public TextView typeText;
	/** 组织者 */
	public TextView creatorText;
	/** 已读/未读标记 */
	public ImageView statusView;
	/** 聊天按钮 */
	public View chatView;

	/**
	 * The view must contain every id used below. A missing id leaves that field null, and a widget
	 * of another type makes the cast throw ClassCastException.
	 */
	public ScheduleItemHolder(View view) {
		dateView = view.findViewById(R.id.date_view);
		dateText = (TextView) view.findViewById(R.id.date_text);
		starttimeText = (TextView) view.findViewById(R.id.starttime_tv);
		endtimeText = (TextView) view.findViewById(R.id.endtime_tv);
		titleText = (TextView) view.findViewById(R.id.title_text);
		contentText = (TextView) view.findViewById(R.id.content_text);
		typeText = (TextView) view.findViewById(R.id.type_text);
		creatorText = (TextView) view.findViewById(R.id.creator_text);
		statusView = (ImageView) view.findViewById(R.id.status_view);
		chatView = view.findViewById(R.id.chat_view);
	}
}
