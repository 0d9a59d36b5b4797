/*
 * Shows a pull-to-refresh list of schedules with a popup month grid for choosing a day, and keeps
 * a date label above the list in step with both. ScheduleController loads data and calls back into
 * loadSchedule, which refills listData; listData is the same list the adapter displays. The grid's
 * state is calStartDate (the first cell), calSelected (the picked day) and the iMonthView* fields
 * (the focused month), and updateStartDateForMonth must run before updateCalendar repaints the 42
 * cells. readTag selects the mode: 0 is the unread "新日程" view, where refresh and scroll tracking
 * are ignored, and 1 is day browsing.
 */
package com.mirero.ecloud.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.PullToRefreshListView;
import com.mirero.ecloud.controller.ScheduleController;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.adapter.ScheduleListAdapter;
import com.mirero.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleListActivity extends BaseActivity implements
		View.OnClickListener, DateDayCell.DayCellCallback, ScheduleScreen,
		PullToRefreshListView.OnRefreshListener {
	public static final String TAG = "ScheduleListActivity";

	private PullToRefreshListView scheduleView;
	/**
	 * The adapter keeps this exact list, so it is only ever changed in place (clear, addAll, item
	 * setters) and never reassigned.
	 */
	private ArrayList<ScheduleModel> listData = new ArrayList<ScheduleModel>();
	private ScheduleListAdapter scheduleListAdapter;
	/**
	 * There are 42 cells in row-major order; index i shows the date calStartDate plus i days.
	 */
	private ArrayList<DateDayCell> days = new ArrayList<DateDayCell>();
	/**
	 * After updateStartDateForMonth, this holds midnight on the first week-start day on or before
	 * the 1st of the focused month.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calToday = Calendar.getInstance();
	private Calendar calCalendar = Calendar.getInstance();
	/**
	 * A time of 0 is treated as "no selection" in getCalendarStartDate and updateCalendar.
	 */
	private Calendar calSelected = Calendar.getInstance();
	/**
	 * A scratch calendar used to format second-based timestamps into the date label.
	 */
	private Calendar calScoller = Calendar.getInstance();
	private int iFirstDayOfWeek = java.util.Calendar.SUNDAY;
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;
	private int iMonthViewCurrentDay = 0;
	private PopupWindow calendarWindow;
	private View calendarView;

	private static final int SCHEDULE_DETAIL = 2;
	private static final int PUBLISH_SCHEDULE = 3;

	private TextView dateView;
	private ToggleButton monthBtn;
	private LinearLayout layContent;
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMins;
	private FrameLayout calBar;
	/**
	 * Placeholder width; generateContentView replaces it with a width derived from the screen
	 * before any cell is built.
	 */
	private int dayCellWidth = 70;

	private ScheduleController controller;
	private int readTag = 0; // 日程读取标识
	private boolean isFrist = false; // 是否第一次加载
	private String dateTemp = ""; // 保存上一日程日期
	/**
	 * Opens the month popup when a delayed message arrives, first saving the current label in
	 * dateTemp so that untoggling can restore it.
	 */
	private Handler showCalWinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			monthBtn.setChecked(true);
			dateTemp = dateView.getText().toString();
			showCalendarWindow();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_list_view);
		isFrist = true;
		initTitleView();
		initView();
		initListView();
		// dateView must already be bound by initView, because this writes the label and tag.
		UpdateCurrentMonthDisplay();
		// The controller must exist before initCalendarView, because updateCalendar asks it for
		// per-day counts.
		controller = new ScheduleController(this, this);
		controller.initialize(userid);
		initCalendarView();
	}

	private void initView() {
		calBar = (FrameLayout) findViewById(R.id.calBar);
		dateView = (TextView) findViewById(R.id.date_view);
		dateView.setOnClickListener(this);
		monthBtn = (ToggleButton) findViewById(R.id.month_btn);
		monthBtn.setOnClickListener(this);
	}

	private void initTitleView() {
		initHeader();
		setTopTitle(getResources().getString(R.string.scheduleHelp));
		setTitleRightButtonSrc(R.drawable.add_schedule_icon);
	}

	@Override
	protected void call() {
		Intent intent = new Intent(this, PublishScheduleActivity.class);
		intent.putExtra("from_tag", 1);
		startActivityForResult(intent, PUBLISH_SCHEDULE);
	}

	private void initListView() {
		scheduleView = (PullToRefreshListView) findViewById(R.id.lv_schedule);
		scheduleListAdapter = new ScheduleListAdapter(this, listData, this);
		scheduleView.setAdapter(scheduleListAdapter);
		scheduleView.setonRefreshListener(this);
		scheduleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				// List positions are offset by one from listData indices; onScrollStateChanged
				// uses the same offset.
				ScheduleModel model = listData.get(position - 1);
				Intent intent = new Intent(ScheduleListActivity.this,
						ScheduleDetailActivity.class);
				intent.putExtra("schedule_id", model.getScheduleId());
				intent.putExtra("readtag", readTag);
				startActivityForResult(intent, SCHEDULE_DETAIL);
			}
		});
	}

	private void initCalendarView() {
		// The calendar view is inflated once here; each showCalendarWindow wraps this same view in
		// a new PopupWindow.
		calendarView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.calendar_window, null);
		layContent = (LinearLayout) calendarView
				.findViewById(R.id.calender_view);
		generateContentView();
		calStartDate = getCalendarStartDate();
		updateCalendar();
	}

	private View generateContentView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int calendarContentWidth = metrics.widthPixels;
		// The width is rounded up so that seven cells cover the screen. For example, 1080 / 7 =
		// 154 with remainder 2, so each cell becomes 155 px and the row is 1085 px.
		int letfWidth = calendarContentWidth % 7;
		dayCellWidth = calendarContentWidth / 7;
		if (letfWidth > 0)
			dayCellWidth += 1;
		generateCalendar(layContent);
		return layContent;
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout lay = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lay.setLayoutParams(lp);
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * One header row and six rows of seven cells give 42 cells, enough for any month layout. days
	 * is cleared so that indices restart at 0.
	 */
	private void generateCalendar(LinearLayout layCalendar) {
		int iWeek = 0;
		layCalendar.removeAllViews();
		layCalendar.addView(generateCalendarHeader());
		days.clear();
		while (iWeek < 6) {
			layCalendar.addView(generateCalendarRow());
			iWeek++;
		}
	}

	private View generateCalendarHeader() {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(this,
					dayCellWidth);
			day.setData(DayStyle.getWeekDay(iDay, iFirstDayOfWeek));
			layRow.addView(day);
		}
		return layRow;
	}

	private View generateCalendarRow() {

		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);

		for (int iDay = 0; iDay < 7; iDay++) {
			DateDayCell Day = new DateDayCell(this, dayCellWidth, this);
			days.add(Day);
			layRow.addView(Day);
		}
		return layRow;
	}

	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		// With no selection the grid is built around now; otherwise it is built around the
		// selected day.
		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		updateStartDateForMonth();
		return calStartDate;
	}

	private void updateStartDateForMonth() {
		// The focused month, year and day are captured before calStartDate is moved to the 1st, so
		// the label can still show the chosen day.
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
		iMonthViewCurrentDay = calStartDate.get(Calendar.DAY_OF_MONTH);

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calStartDate.set(Calendar.MINUTE, 0);
		calStartDate.set(Calendar.SECOND, 0);
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		// iDay is the number of days from the week start back to the 1st. For a Sunday-first week
		// where the 1st is a Wednesday (DAY_OF_WEEK 4), iDay = 3. For a Monday-first week where
		// the 1st is a Sunday, the difference is -1, which becomes 6.
		if (iStartDay == java.util.Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - java.util.Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == java.util.Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
	}

	private void updateCalendar() {
		boolean hasSelect = false;
		final int focusMonth = iMonthViewCurrentMonth;

		// calCalendar walks forward one day per cell, so calStartDate itself is left untouched.
		calCalendar.setTimeInMillis(calStartDate.getTimeInMillis());

		if (calSelected.getTimeInMillis() != 0) {
			hasSelect = true;
		}

		final int iSelectedYear = calSelected.get(Calendar.YEAR);
		final int iSelectedMonth = calSelected.get(Calendar.MONTH);
		final int iSelectedDay = calSelected.get(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < days.size(); i++) {
			final int iYear = calCalendar.get(Calendar.YEAR);
			final int iMonth = calCalendar.get(Calendar.MONTH);
			final int iDay = calCalendar.get(Calendar.DAY_OF_MONTH);
			final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

			DateDayCell dayCell = days.get(i);

			final boolean isToday = (calToday.get(Calendar.YEAR) == iYear)
					&& (calToday.get(Calendar.MONTH) == iMonth)
					&& (calToday.get(Calendar.DAY_OF_MONTH) == iDay);

			// This compares only the day number with today's, so it is true in every displayed
			// month on that number.
			final boolean isFirstDay = (iDay == calToday
					.get(Calendar.DAY_OF_MONTH));

			final boolean isWeekend = (iDayOfWeek == java.util.Calendar.SATURDAY)
					|| (iDayOfWeek == java.util.Calendar.SUNDAY);
			// Cells belonging to the previous or next month differ from focusMonth, and
			// setDateText receives false for them.
			final boolean isCurrentMonth = (iMonth == focusMonth);

			dayCell.setSelected(false);
			if (hasSelect) {
				final boolean bSelected = (iSelectedYear == iYear)
						&& (iSelectedMonth == iMonth)
						&& (iSelectedDay == iDay);
				if (bSelected) {
					dayCell.setSelected(true);
				}
			}

			// Both counts come from the controller for each cell, so repainting costs 42 pairs of
			// lookups.
			int unLoadCount = controller.getUnReadCount(iYear, iMonth, iDay);
			int totalCount = controller.getDayCount(iYear, iMonth, iDay);

			dayCell.setDateText(iYear, iMonth, iDay, isToday, isWeekend,
					isCurrentMonth, isFirstDay);

			dayCell.setUnReadView(unLoadCount, totalCount);

			calCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		layContent.invalidate();
	}

	private void setPrevMonthViewItem() {
		// Months are 0-based, so stepping back from January (0) gives -1, which wraps to December
		// of the previous year.
		iMonthViewCurrentMonth--;
		// 如果iMonthViewCurrentMonth为-1，则说明向前翻了一年
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}

		// Setting the 1st before changing month stops a day such as 31 from rolling over. Without
		// it, March 31 set to February would become early March.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		// The day is clamped to the month's length: March 31 moved back gives min(31, 28) = 28 in
		// a non-leap February. updateStartDateForMonth then records 28 as the current day.
		calStartDate.set(Calendar.DAY_OF_MONTH, Math.min(iMonthViewCurrentDay,
				calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		updateDate();

		dateView.setText(iMonthViewCurrentYear + "年" + format(iMonthViewCurrentMonth + 1)
				+ "月" + format(iMonthViewCurrentDay) + "日");
	}

	private void setNextMonthViewItem() {
		// December (11) plus one gives 12, which wraps to January of the next year.
		iMonthViewCurrentMonth++;
		// 如果iMonthViewCurrentMonth为12，则说明向后翻了一年
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		calStartDate.set(Calendar.DAY_OF_MONTH, Math.min(iMonthViewCurrentDay,
				calStartDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
		updateDate();

		dateView.setText(iMonthViewCurrentYear + "年" + format(iMonthViewCurrentMonth + 1)
				+ "月" + format(iMonthViewCurrentDay) + "日");
	}

	/**
	 * Jumps the grid and the label to today. The three fields are set before any get, so the
	 * lenient Calendar resolves them together.
	 */
	private void setCurrentMonthViewItem() {
		iMonthViewCurrentMonth = calToday.get(Calendar.MONTH);
		iMonthViewCurrentYear = calToday.get(Calendar.YEAR);
		iMonthViewCurrentDay = calToday.get(Calendar.DAY_OF_MONTH);
		calStartDate.set(Calendar.DAY_OF_MONTH, iMonthViewCurrentDay);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateDate();

		dateView.setText(iMonthViewCurrentYear + "年" + format(iMonthViewCurrentMonth + 1)
				+ "月" + format(iMonthViewCurrentDay) + "日");
	}

	private void updateDate() {
		updateStartDateForMonth();
		updateCalendar();
	}

	private void UpdateCurrentMonthDisplay() {
		dateView.setText(calStartDate.get(Calendar.YEAR) + "年"
				+ format(calStartDate.get(Calendar.MONTH) + 1) + "月"
				+ format(calStartDate.get(Calendar.DAY_OF_MONTH)) + "日");
		// The tag holds seconds, not milliseconds. onRefresh unboxes it as a Long and passes it to
		// the controller.
		dateView.setTag(calStartDate.getTimeInMillis() / 1000);
	}

	/**
	 * Expects seconds and multiplies by 1000, matching what getStarttime and the model start times
	 * return.
	 */
	private void updateDateView(long millsecond) {
		calScoller.setTimeInMillis(millsecond * 1000);
		dateView.setText(calScoller.get(Calendar.YEAR) + "年"
				+ format(calScoller.get(Calendar.MONTH) + 1) + "月"
				+ format(calScoller.get(Calendar.DAY_OF_MONTH)) + "日");
	}

	private void initCalendarWindow() {
		// The window is not focusable and accepts outside touches; it is dropped below calBar in
		// showCalendarWindow.
		calendarWindow = new PopupWindow(calendarView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, false);
		calendarWindow.setOutsideTouchable(true);
	}

	public void showCalendarWindow() {
		initCalendarWindow();
		calendarWindow.showAsDropDown(calBar);
		calendarWindow.update();
	}

	public void dismissCalendarWindow() {
		if (calendarWindow != null && calendarWindow.isShowing()) {
			calendarWindow.dismiss();
		}
	}

	/**
	 * Pads single-digit numbers to two places, so 3 becomes "03" and 12 stays "12".
	 */
	private String format(int i) {
		String s = i + "";
		if (s.length() == 1) {
			s = "0" + s;
		}
		return s;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.month_btn) {
			// Checking the toggle saves the label, jumps to today and shows the grid. Unchecking
			// restores the saved label, hides the grid and resets the selection to now.
			if (monthBtn.isChecked()) {
				dateTemp = dateView.getText().toString();
				setCurrentMonthViewItem();
				showCalendarWindow();
			} else {
				dateView.setText(dateTemp);
				dismissCalendarWindow();
				calSelected.setTimeInMillis(System.currentTimeMillis());
			}

		} else if (view.getId() == R.id.date_view) {
			// 日程未全部读取
			if (readTag == 0) {
				readTag = 1;
				scheduleListAdapter.setUnreadTag(readTag);
			}

			if (monthBtn.isChecked()) {
				setCurrentMonthViewItem();
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				long millisecond = controller.getStarttime(calendar);
				controller.loadDaySchedule(millisecond);
			}

			updateDateView(System.currentTimeMillis() / 1000);
		}
	}

	@Override
	public void next() {
		setNextMonthViewItem();
	}

	@Override
	public void pre() {
		setPrevMonthViewItem();
	}

	@Override
	public void onItemClick(DateDayCell dateCell) {

		// getStarttime yields seconds for the cell's day, which are used both for the label and,
		// times 1000, for calSelected.
		long millisecond = controller.getStarttime(dateCell.getDate());
		updateDateView(millisecond);

		calSelected.setTimeInMillis(millisecond * 1000);
		updateCalendar();

		// A day with no schedules only moves the highlight; the popup stays open and nothing is
		// loaded.
		if (dateCell.getCount() == 0) {
			return;
		}

		controller.loadDaySchedule(millisecond);

		dismissCalendarWindow();
		// Closing the popup also unchecks the toggle so its state matches what is on screen.
		monthBtn.setChecked(false);

		// 日程未全部读取
		if (readTag == 0) {
			setReadTag(1);
		}
		// Stored so that a later pull-to-refresh on an empty list reloads this day.
		dateView.setTag(millisecond);
	}

	@Override
	public void loadSchedule(final ArrayList<ScheduleModel> list) {
		// Posted to the UI thread because the list and the adapter may only be touched there,
		// whatever thread calls this.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				listData.clear();
				listData.addAll(list);
				scheduleView.setVisibility(View.GONE);
				scheduleListAdapter.notifyDataSetChanged();
				scheduleView.onRefreshComplete();
				scheduleView.setVisibility(View.VISIBLE);
				
				if (list.size() == 0) {
					if(isFrist){
						// Only the very first load, when it returns nothing, opens the calendar,
						// 500 ms later. isFrist is cleared after every load, so this happens at
						// most once.
						showCalWinHandler.sendEmptyMessageDelayed(0, 500);
					}
				} else {
					if (listData.size() > 0) {
						updateDateView(listData.get(0).getStarttime());
					}
					if (readTag == 0) {
						// In mode 0 the label reads "新日程" instead of the first schedule's date set
						// just above.
						dateView.setText("新日程");
					}
				}
				isFrist = false;
			}
		});
	}

	@Override
	public void onRefresh() {
		// In mode 1 a refresh reloads from the first listed schedule's start. On an empty list it
		// reloads from the label's tag, or from today when the tag is 0. In mode 0 the spinner is
		// just stopped.
		if (readTag == 1) {
			if (listData.size() > 0) {
				ScheduleModel model = listData.get(0);
				controller.reLoadSchedule(model.getStarttime());
			} else {
				long scheduleTime = (Long)dateView.getTag();
				if(scheduleTime == 0){
					scheduleTime = controller.getTodayTime();
				}
				controller.reLoadSchedule(scheduleTime);
			}
		} else {
			scheduleView.onRefreshComplete();
		}
	}

	@Override
	public ArrayList<ScheduleModel> getScheduleModels() {
		return listData;
	}

	/**
	 * 销毁activity时销毁对象
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the pending message stops the handler from opening the popup after the activity
		// is gone.
		showCalWinHandler.removeMessages(0);
		controller.onDestroy();
		dismissCalendarWindow();
	}

	/**
	 * 所有Activity回调数据处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results change nothing. Both request codes are handled only when the child
		// returns RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == SCHEDULE_DETAIL) {
			String scheduleId = data.getStringExtra("schedule_id");
			boolean isDelete = data.getBooleanExtra("delete", false);
			if (isDelete) {
				// 删除日程，重新加载
				loadFristSchedule();
			} else {
				// In mode 0 the edited schedule is patched locally: every entry with a matching id
				// is marked read and given the returned type, without reloading.
				if (readTag == 0) {
					int taskType = data.getIntExtra("type", 0);
					for (ScheduleModel item : listData) {
						if (item.getScheduleId().equals(scheduleId)) {
							item.setReadFlag(1);
							item.setType(taskType);
						}
					}
					scheduleListAdapter.notifyDataSetChanged();
				} else {
					loadFristSchedule();
				}
			}

		} else if (requestCode == PUBLISH_SCHEDULE) {
			if (readTag == 0) {
				// In mode 0 a new schedule triggers a fresh unread load; in mode 1 the current day
				// is reloaded.
				controller.loadSchedule();
			} else {
				loadFristSchedule();
			}
		}
	}

	private void loadFristSchedule() {
		// The start point is the first listed schedule's start time, or today's time when the list
		// is empty, and the load begins one second before it.
		long millsecond = 0;
		if (listData.size() > 0) {
			ScheduleModel model = listData.get(0);
			millsecond = model.getStarttime();
		} else {
			millsecond = controller.getTodayTime();
		}

		controller.loadDaySchedule(millsecond - 1);
		int count = controller.getDayCount(millsecond);
		// 日程加载成功
		if (count > 0) {
			dismissCalendarWindow();
			monthBtn.setChecked(false);
		}
	}

	/**
	 * 设置日程读取标识
	 */
	@Override
	public void setReadTag(int tag) {
		readTag = tag;
		// The adapter's copy of the tag is updated together with the field so that rows render for
		// the current mode.
		scheduleListAdapter.setUnreadTag(readTag);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}
	
	@Override
	public void onListViewTouch() {
		
	}

	/**
	 * 滑动日程标题显示
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scroll tracking only applies in mode 1 with data. Position 0 and position 1 both map to
		// listData index 0.
		if (readTag == 0 || listData.isEmpty()) {
			return;
		}

		int vivibleStartPos = view.getFirstVisiblePosition();
		ScheduleModel model;
		if (vivibleStartPos == 0) {
			model = listData.get(vivibleStartPos);
		} else {
			model = listData.get(vivibleStartPos - 1);
		}

		if (model == null) {
			return;
		}
		calScoller.setTimeInMillis(model.getStarttime() * 1000);
		dateView.setText(calScoller.get(Calendar.YEAR) + "年"
				+ format(calScoller.get(Calendar.MONTH) + 1) + "月"
				+ format(calScoller.get(Calendar.DAY_OF_MONTH)) + "日");
		// Storing the visible schedule's start in the tag lets onRefresh reload from the date
		// currently shown.
		dateView.setTag(model.getStarttime());
	}

	/**
	 * 发起讨论组聊天
	 */
	@Override
	public void startChat(ScheduleModel model) {
		controller.startChat(model);
	}

	/**
	 * 通知UI更新
	 */
	@Override
	public void notifyChanged() {
		// Posted to the UI thread so the controller can report changes from a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scheduleListAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public int getReadTag() {
		return readTag;
	}

}
