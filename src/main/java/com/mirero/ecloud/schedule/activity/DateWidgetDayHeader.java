/*
 * A one-cell LinearLayout that inflates date_header_cell, optionally gives that cell a minimum
 * width, and shows the weekday name passed to setData.
 */
package com.mirero.ecloud.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class DateWidgetDayHeader extends LinearLayout {
	private TextView dateView;
	private Context context;
	private View view;
	public DateWidgetDayHeader(Context context, int dayWidth) {
		super(context);
		init(context, dayWidth);
	}

	public DateWidgetDayHeader(Context context) {
		super(context);
		init(context, 0);
	}
	
	@SuppressLint("NewApi")
	public DateWidgetDayHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, 0);
	}
	
	public DateWidgetDayHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 0);
	}

	/**
	 * Constructors without a width pass 0, which leaves the cell with no minimum width. The cell
	 * is inflated without a parent and then added as this layout's only child.
	 */
	private void init(Context context, int dayWidth) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.date_header_cell, null);
		dateView = (TextView) view.findViewById(R.id.date_header);
		view.setMinimumWidth(dayWidth);
		addView(view);
	}

	public void setData(int weekday) {
		// The text comes from DayStyle.getWeekDayName, so weekday must be a value that method
		// accepts.
		String weekDayName = DayStyle.getWeekDayName(weekday);
		dateView.setText(String.valueOf(weekDayName));
	}

}
