package com.mirero.ecloud.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirero.ecloud.R;

import java.util.Calendar;

public class DateDayCell extends LinearLayout {
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView numView;
	private ImageView selectBgView;
	private TextView unreadView;
	private FrameLayout dateLayout;
	private Context context;
	private View view;
	private GestureDetector mGestureDetector;
	private DayCellCallback callback;
	private int readCount = 0;
	private boolean isSelected = false;

	public DateDayCell(Context context, int dayWidth, DayCellCallback callback) {
		super(context);
		this.callback = callback;
		init(context, dayWidth);
	}

	public DateDayCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, 0);
	}

	public DateDayCell(Context context) {
		super(context);
		init(context, 0);
	}

	@SuppressLint("NewApi")
	public DateDayCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, 0);
	}

	/**
	 * A dayWidth of 0, as the framework-style constructors pass, sets no minimum width.
	 */
	private void init(Context context, int dayWidth) {
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.date_cell, null);
		dateLayout = (FrameLayout) view.findViewById(R.id.date_view);
		numView = (TextView) view.findViewById(R.id.num_view);
		selectBgView = (ImageView) view.findViewById(R.id.select_bg_view);
		unreadView = (TextView) view.findViewById(R.id.unread_tv);
		dateLayout.setMinimumWidth(dayWidth);
		initOnFlingEvent();
		addView(view);
	}

	/**
	 * 设置日历上的日期文本
	 * 
	 * @param year
	 * @param month
	 * @param day
	 */
	@SuppressLint("NewApi")
	public void setDateText(int year, int month, int day, boolean isToday,
			boolean isHighlighted, boolean isInflateMonth, boolean isSaveMode) {
		// 向日历里设置日期数字，同时分别用年，月，日来标记这个数字
		mYear = year;
		mMonth = month;
		mDay = day;
		numView.setText(String.valueOf(day));
		// Order matters here. The today look wins over save mode and selection. After that, red
		// for highlighted days and then the out-of-month colour override the text colour, so a day
		// outside the month always ends with that colour.
		if (isToday) {
			numView.setBackgroundResource(R.drawable.round_today_icon);
			numView.setTextColor(context.getResources().getColor(R.color.white));
		} else if (isSaveMode) {
			// In save mode a day outside the month keeps whatever background it had before.
			if (isInflateMonth) {
				numView.setBackgroundResource(R.drawable.round_icon);
				numView.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		} else {
			if (isSelected) {
				numView.setBackgroundResource(R.drawable.round_icon);
				numView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				numView.setBackgroundResource(R.drawable.round_bg_item_normal);
				numView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
		}

		// 刷新日历上日期数字的颜色，标记高亮日期的颜色
		if (isHighlighted) {
			numView.setTextColor(context.getResources().getColor(R.color.red));
		}
		// 刷新日历上日期数字的颜色，标记非本月天数的颜色
		if (!isInflateMonth) {
			numView.setTextColor(context.getResources().getColor(
					R.color.message_tag));
		}
	}

	public void setCountView(int count) {
		if (count > 0) {
			unreadView.setVisibility(TextView.VISIBLE);
			unreadView.setBackgroundResource(R.drawable.read_bg);
			unreadView.setTextColor(context.getResources().getColor(
					R.color.black));
			unreadView.setText(String.valueOf(count));
		} else {
			unreadView.setVisibility(TextView.GONE);
		}
	}

	public int getCount() {
		return readCount;
	}

	/**
	 * 刷新天显示数据
	 * 
	 * @param unReadCount
	 *            未读数量
	 * @param readCount
	 *            已读数量
	 */
	public void setUnReadView(int unReadCount, int readCount) {
		this.readCount = readCount;
		// The unread count takes precedence over the read count; readCount is stored for
		// getCount() either way.
		if (unReadCount > 0) {
			unreadView.setVisibility(TextView.VISIBLE);
			unreadView.setBackgroundResource(R.drawable.unread_bg);
			unreadView
					.setTextColor(context.getResources().getColor(R.color.white));
			unreadView.setText(String.valueOf(unReadCount));
		} else {
			if (readCount > 0) {
				unreadView.setVisibility(TextView.VISIBLE);
				unreadView.setBackgroundResource(R.drawable.read_bg);
				unreadView.setTextColor(context.getResources().getColor(
						R.color.black));
				unreadView.setText(String.valueOf(readCount));
			} else {
				unreadView.setVisibility(TextView.GONE);
			}
		}

	}

	public Calendar getDate() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the time fields, so only year, month and day are set.
		calendar.clear();
		calendar.set(Calendar.YEAR, mYear);
		// mMonth goes straight into Calendar.MONTH, so callers must pass the zero-based month
		// (January is 0).
		calendar.set(Calendar.MONTH, mMonth);
		calendar.set(Calendar.DAY_OF_MONTH, mDay);
		return calendar;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			selectBgView.setImageResource(R.drawable.round_icon);
			break;
		case MotionEvent.ACTION_UP:
			selectBgView.setImageResource(R.drawable.round_bg_item_normal);
			break;
		}
		if (null != mGestureDetector) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consumes the event so this view keeps receiving the whole gesture. Without it the
		// detector would never see the later events needed for tap and fling.
		return true;
	}

	/**
	 * 初始化手势操作
	 */
	private void initOnFlingEvent() {
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// A positive distance means the finger moved left. Example: down at x=300
						// and up at x=250 gives 50, which is over the 20 pixel threshold, so
						// next() is called. Movements within 20 pixels either way trigger nothing,
						// and velocity is ignored.
						double distance = e1.getX() - e2.getX();
						if (distance > 20) {
							// 向左滑
							callback.next();
						} else {
							if (distance < -20) {
								// 向右滑
								callback.pre();
							}
						}

						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						callback.onItemClick(DateDayCell.this);
						return true;
					}
				});
	}

	public static interface DayCellCallback {
		public void next();

		public void pre();

		public void onItemClick(DateDayCell item);
	}

	@Override
	public void setSelected(boolean selected) {
		// Only stores the flag. The look changes on the next setDateText call, and not for today
		// or in save mode.
		this.isSelected = selected;
	}
}
