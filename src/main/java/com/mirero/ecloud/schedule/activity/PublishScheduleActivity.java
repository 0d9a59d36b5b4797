/*
 * Builds the screen that creates or edits a schedule entry: a title, content text, start and end
 * times picked on two sets of five wheels, a reminder type and a grid of members, all passed to
 * PublishScheduleController on publish. onCreate reads chatid, schedule_id and from_tag from the
 * intent, builds the views, sets the start to now and the end to two hours later, and only then
 * creates the controller and calls initialize with this activity as its PublishScheduleScreen. The
 * millisecond fields starttime and endtime are the values published. Moving a start wheel resets
 * the end to start plus two hours, while moving an end wheel changes only the end. The
 * timeScrolled flag delays recomputation until a fling ends, and the tags on the two picker
 * layouts record whether each picker is open.
 */
package com.mirero.ecloud.schedule.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.PublishScheduleController;
import com.mirero.ecloud.im.activity.ContactSelectActivity;
import com.mirero.ecloud.im.activity.ContactViewActivity;
import com.mirero.ecloud.model.ChatMemberModel;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.schedule.activity.adapter.ScheduleMemberListAdapter;
import com.mirero.ecloud.schedule.activity.wheelview.NumericWheelAdapter;
import com.mirero.ecloud.schedule.activity.wheelview.OnWheelChangedListener;
import com.mirero.ecloud.schedule.activity.wheelview.OnWheelScrollListener;
import com.mirero.ecloud.schedule.activity.wheelview.WheelView;
import com.mirero.ecloud.store.OrganizationDAO;
import com.mirero.ecloud.ui.PublishScheduleScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PublishScheduleActivity extends BaseActivity implements PublishScheduleScreen, View.OnClickListener{

	public static final String TAG = "PublishScheduleActivity";
	/**
	 * Created at the end of onCreate; onActivityResult and onDestroy dereference it, so both rely
	 * on onCreate having finished.
	 */
	private PublishScheduleController controller;
	private EditText titleEditText;
	private TextView contentText;
	private TextView starttimeText,endtimeText;
	private LinearLayout starttimeView,endtimeView;
	/**
	 * These are clickable rows, not text views: the two date rows toggle the pickers and
	 * noticeTypeView opens the reminder-type dialog.
	 */
	private RelativeLayout startDateText,endDateText,noticeTypeView;
	
	private TextView noticeText;
	
	private WheelView startyearView;
	private WheelView startmounthView;
	private WheelView startdayView;
	private WheelView starthoursView;
	private WheelView startminsView;
	
	private WheelView endyearView;
	private WheelView endmounthView;
	private WheelView enddayView;
	private WheelView endhoursView;
	private WheelView endminsView;
	private FrameLayout contentLayout;
	
	private MemberGridView memberGridView;
	private ScheduleMemberListAdapter memberListAdapter;
	/**
	 * Backing list shared with ScheduleMemberListAdapter and handed out by getListData. Cells with
	 * itemtype 1 open contact selection, type 2 switches to delete mode, type 3 are padding cells
	 * that fill a row of four; every other cell is a member.
	 */
	private ArrayList<ChatMemberModel> listData = new ArrayList<ChatMemberModel>();
	/**
	 * Set to the tapped member just before removeMember() is called, which removes it from
	 * listData.
	 */
	private ChatMemberModel removeMember;
	
	private String chatid;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final static int ADD_GROUP_MEMBER = 2;
	private final static int USER_IFON = 3;
	private final static int INPUT_CONTENT = 4;
	
	/**
	 * While true, tapping a member cell deletes it instead of opening that person's contact card.
	 */
	private boolean isDeleteStatus = false;
	
	/**
	 * Labels for the reminder-type dialog; the chosen index is stored in schedule_type.
	 */
	private String[] typeItems;
	/**
	 * Range of the year wheels. A wheel index is the year minus START_YEAR, so index 54 means the
	 * year 2024 and the wheel covers 131 years.
	 */
	private static int START_YEAR = 1970, END_YEAR = 2100;
	/**
	 * Shared by both pickers: true between onScrollingStarted and onScrollingFinished, so the
	 * changing listeners skip recomputing during a fling and the finish callback recomputes once.
	 */
	private boolean timeScrolled = false;
	
	private String scheduleId;//日程记录id
	
	/**
	 * 1-based month numbers, as strings, that get 31 days; they are looked up with
	 * String.valueOf(monthIndex + 1) because the month wheels use 0-based indices.
	 */
	String months_big[] = { "1", "3", "5", "7", "8",

	"10", "12" };

	/**
	 * Months with 30 days. February is in neither list, so it falls through to the leap-year test.
	 */
	String months_little[] = { "4", "6", "9", "11" };

	final List dataList_big = Arrays.asList(months_big);

	final List dataList_little = Arrays.asList(months_little);
	
	/**
	 * Seed values for the wheels. initStartTimeWheelView and initEndTimeWheelView read these, so
	 * they must be set before those calls.
	 */
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	
	/**
	 * Index into typeItems; 0 unless the dialog or a loaded schedule sets it.
	 */
	private int schedule_type = 0;
	/**
	 * Milliseconds since the epoch; call() divides by 1000 and casts to int before publishing.
	 */
	private long starttime = startCalendar.getTimeInMillis();
	private long endtime = endCalendar.getTimeInMillis();
	
	/**
	 * 2 switches the header to the edit title; the value is also passed to controller.initialize.
	 */
	private int fromTag;//2：编辑日程
	/**
	 * 0 means no creator has been loaded; call() then uses the current userid.
	 */
	private int creatorId = 0;//创建者
	
	/**
	 * Order matters: the calendars are set before initStartdate and the wheel setup that read
	 * them, and the controller is created last, after every view it may touch exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_publish_schedule1);
		chatid = getIntent().getStringExtra("chatid");
		scheduleId = getIntent().getStringExtra("schedule_id");
		fromTag = getIntent().getIntExtra("from_tag", 0);
		initTitleView();
		initView();
		initGridView();
		
		startCalendar.setTimeInMillis(System.currentTimeMillis());
		starttime = startCalendar.getTimeInMillis();
		initStartdate();
		// The end starts two hours after the start: 2*60*60*1000 = 7,200,000 ms.
		endCalendar.setTimeInMillis(startCalendar.getTimeInMillis()+2*60*60*1000);
		endtime = endCalendar.getTimeInMillis();
		
		initEnddate();
		initStartTimeWheelView();
		initEndTimeWheelView();

		controller = new PublishScheduleController(this,this);
		// userid comes from BaseActivity; chatid and scheduleId may be null when the intent lacks
		// those extras.
		controller.initialize(userid,chatid,scheduleId,fromTag);
	}

	/**
	 * Results other than RESULT_OK are ignored, including a cancelled contact selection or content
	 * edit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_OK){
			return;
		}
		if (ADD_GROUP_MEMBER == requestCode) {
			String ids = data.getStringExtra("data");
			// The selected ids arrive as one string under "data" and are passed unparsed to the
			// controller.
			controller.LoaderMember(ids);
		} else if(requestCode == USER_IFON){//跟个人信息页面
			// When the contact card returns OK, this screen also finishes and reports finish=true
			// to whoever started it.
			Intent intent = new Intent();
			intent.putExtra("finish", true);
			setResult(RESULT_OK,intent);
			finish();
		} else if(requestCode == INPUT_CONTENT){//输入内容页面
			String content = data.getStringExtra("content");
			contentText.setText(content);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is cleaned up along with the controller; both are assumed non-null here.
		controller.destroy();
		memberListAdapter.onDestory();
	}
	
	private void initStartdate(){
		
		// Calendar.MONTH is 0-based, so 1 is added for display only.
		setStartTimeText(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH)+1,
				startCalendar.get(Calendar.DATE), startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
	}
	
	private void initEnddate(){
		
		setEndTimeText(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH)+1,
				endCalendar.get(Calendar.DATE), endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
	}
	
	/**
	 * fromTag 2 shows the edit title; any other value, including the default 0, shows the add
	 * title.
	 */
	private void initTitleView(){
		initHeader();
		if(fromTag == 2){
			setTopTitle(getResources().getString(R.string.editSchedule));//编辑日程
		} else {
			setTopTitle(getResources().getString(R.string.addSchedule));//添加日程
		}
		setTitleRightButtonSrc(R.drawable.btn_chack_n);
	}
	
	private void initView(){
		
		typeItems = getResources().getStringArray(R.array.schedule_type);
		titleEditText = (EditText)findViewById(R.id.reminder_title_et);
		contentText = (TextView)findViewById(R.id.content_text);
		contentText.setLines(2);
		contentLayout = (FrameLayout)findViewById(R.id.content_layout);
		starttimeText = (TextView)findViewById(R.id.starttime_tv);
		endtimeText = (TextView)findViewById(R.id.endtime_tv);
		startDateText = (RelativeLayout)findViewById(R.id.start_date_view);
		endDateText = (RelativeLayout)findViewById(R.id.end_date_view);
		
		starttimeView = (LinearLayout)findViewById(R.id.select_starttime_view);
		endtimeView = (LinearLayout)findViewById(R.id.select_endtime_view);
		
		noticeTypeView = (RelativeLayout) findViewById(R.id.notice_type_view);
		noticeText = (TextView)findViewById(R.id.notice_view);
		
		// onClick and the grid listener cast these tags to Boolean, so they must hold a value
		// before the first click.
		starttimeView.setTag(false);
		endtimeView.setTag(false);
		
		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);
		noticeTypeView.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		titleEditText.setOnClickListener(this);
		titleEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty titles get size 17 and empty ones 15; setScheduleParamValue uses 18
				// for a loaded title.
				if(s.length() > 0){
					titleEditText.setTextSize(17);
				} else {
					titleEditText.setTextSize(15);
				}
			}
			
		});
	}
	
	/**
	 * Sets up the five start wheels from startCalendar and wires the listeners that keep the day
	 * range, the start text and the derived end in step.
	 */
	private void initStartTimeWheelView(){

		int yearOne = startCalendar.get(Calendar.YEAR);

		int monthOne = startCalendar.get(Calendar.MONTH);

		int dateOne = startCalendar.get(Calendar.DATE);
		
		int hoursOne = startCalendar.get(Calendar.HOUR_OF_DAY);
		int minsOne = startCalendar.get(Calendar.MINUTE);

		// 年

		startyearView = (WheelView) findViewById(R.id.startyearView);

		// Year wheel from 1970 to 2100; its current item is the year minus 1970.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, START_YEAR, END_YEAR);

		startyearView.setViewAdapter(numericWheelAdapter1);

		startyearView.setCyclic(true);

		startyearView.setCurrentItem(yearOne - START_YEAR);

		// 月

		startmounthView = (WheelView) findViewById(R.id.startmounthView);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12);

		startmounthView.setViewAdapter(numericWheelAdapter2);

		startmounthView.setCyclic(true);

		// The wheel shows 1 to 12 but its index is 0-based, matching Calendar.MONTH directly.
		startmounthView.setCurrentItem(monthOne);

		// 日

		startdayView = (WheelView) findViewById(R.id.startdayView);

		// Day count depends on month and year: February (index 1) is in neither list, so a year
		// divisible by 4 but not by 100, or divisible by 400, gets 29 days and any other year 28.
		if (dataList_big.contains(String.valueOf(monthOne + 1))) {

			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 31);

			startdayView.setViewAdapter(numericWheelAdapter3);

		} else if (dataList_little.contains(String.valueOf(monthOne + 1))) {

			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 30);

			startdayView.setViewAdapter(numericWheelAdapter3);

		} else {

			// 闰年

			if ((yearOne % 4 == 0 && yearOne % 100 != 0) || yearOne % 400 == 0) {

				NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 29);

				startdayView.setViewAdapter(numericWheelAdapter3);

			} else {

				NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 28);

				startdayView.setViewAdapter(numericWheelAdapter3);

			}

		}
		startdayView.setCyclic(true);

		// Day index is date minus 1, as the day adapter starts at 1.
		startdayView.setCurrentItem(dateOne - 1);
		
		//时
		starthoursView = (WheelView) findViewById(R.id.starthoursView);

		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this, 0, 23);

		starthoursView.setViewAdapter(numericWheelAdapter4);

		starthoursView.setCyclic(true);
		
		//分
		startminsView = (WheelView) findViewById(R.id.startminsView);

		// Minutes are shown with two digits, so 7 appears as 07.
		NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(this, 0, 59,"%02d");

		startminsView.setViewAdapter(numericWheelAdapter5);

		startminsView.setCyclic(true);
		
		// Hours and minutes are positioned only after their adapters are set.
		starthoursView.setCurrentItem(hoursOne);
		startminsView.setCurrentItem(minsOne);

		//添加listener
		OnWheelChangedListener wheelListener1 = new OnWheelChangedListener() {

			// Year change: the day range is recomputed because February's length depends on the
			// year; the month is read from the month wheel.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				int year_num = newValue + START_YEAR;

				if (dataList_big.contains(String.valueOf(startmounthView.getCurrentItem() + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 31);
					startdayView.setViewAdapter(numericWheelAdapter3);

				} else if (dataList_little.contains(String.valueOf(startmounthView.getCurrentItem() + 1))) {
					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 30);
					startdayView.setViewAdapter(numericWheelAdapter3);
				} else {

					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 29);
						startdayView.setViewAdapter(numericWheelAdapter3);

					} else {
						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 28);
						startdayView.setViewAdapter(numericWheelAdapter3);
					}

				}
				
				// While a fling is under way, changeStartTime is left to onScrollingFinished.
				if(!timeScrolled){
					changeStartTime();
				}
			}

		};

		OnWheelChangedListener wheelListener2 = new OnWheelChangedListener() {

			// Month change: newValue is the 0-based month index, and the year for the February
			// case is read from the year wheel.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (dataList_big.contains(String.valueOf(newValue + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 31);
					startdayView.setViewAdapter(numericWheelAdapter3);

				} else if (dataList_little.contains(String.valueOf(newValue + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 30);
					startdayView.setViewAdapter(numericWheelAdapter3);

				} else {

                   if (((startyearView.getCurrentItem() + START_YEAR) % 4 == 0 && (startyearView.getCurrentItem() + START_YEAR) % 100 != 0) || (startyearView.getCurrentItem() + START_YEAR) % 400 == 0) {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 29);
						startdayView.setViewAdapter(numericWheelAdapter3);

					} else {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 28);
						startdayView.setViewAdapter(numericWheelAdapter3);

					}

				}
				if(!timeScrolled){
					changeStartTime();
				}
			}
		};
		
		OnWheelChangedListener wheelListener3 = new OnWheelChangedListener() {

			// Day, hour and minute changes need no range update and only refresh the start.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!timeScrolled){
					changeStartTime();
				}
			}
		};
		startyearView.addChangingListener(wheelListener1);
		startmounthView.addChangingListener(wheelListener2);
		
		startdayView.addChangingListener(wheelListener3);
		starthoursView.addChangingListener(wheelListener3);
		startminsView.addChangingListener(wheelListener3);
		
		// One listener serves all five start wheels; finishing a scroll on any of them always
		// recomputes the start.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener(){
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				changeStartTime();
			}
		};
		startyearView.addScrollingListener(scrollListener);
		startmounthView.addScrollingListener(scrollListener);
		startdayView.addScrollingListener(scrollListener);
		starthoursView.addScrollingListener(scrollListener);
		startminsView.addScrollingListener(scrollListener);
		
	}
	
	/**
	 * Reads the five start wheels, updates the start text and starttime, then resets the end to
	 * two hours later and refreshes the end text.
	 */
	private void changeStartTime(){

		final int year = startyearView.getCurrentItem()+START_YEAR;
		final int month = startmounthView.getCurrentItem();
		final int day = startdayView.getCurrentItem()+1;
		
		final int hours = starthoursView.getCurrentItem();
		final int mins = startminsView.getCurrentItem();

		setStartTimeText(year, month+1, day, hours,mins);
		
		// Calendar.set(y, m, d, h, min) leaves seconds and milliseconds from the current moment,
		// so starttime is not on a whole minute.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day,hours,mins);
		starttime = calendar.getTimeInMillis();
		
		// The end is always start plus two hours, crossing midnight when needed: a start at 23:00
		// gives an end of 01:00 the next day.
		endCalendar.setTimeInMillis(calendar.getTimeInMillis()+2*60*60*1000);
		endtime = endCalendar.getTimeInMillis();
		
		// Only the end text and endCalendar change here; the end wheels are rebuilt from
		// endCalendar the next time the end row is tapped.
		initEnddate();
	 }
	
	/**
	 * Sets only the end from the five end wheels; the start is left alone, so call() is what
	 * checks that the end is after the start.
	 */
	private void changeEndTime(){
		final int year = endyearView.getCurrentItem()+START_YEAR;
		final int month = endmounthView.getCurrentItem();
		final int day = enddayView.getCurrentItem()+1;
		
		final int hours = endhoursView.getCurrentItem();
		final int mins = endminsView.getCurrentItem();
		
		setEndTimeText(year, month+1, day, hours,mins);
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day,hours,mins);
		
		// endCalendar is kept in step so that rebuilding the end wheels on the next tap restores
		// this choice.
		endCalendar.set(year, month, day,hours,mins);
		endtime = calendar.getTimeInMillis();
	}

	/**
	 * Same setup as the start wheels but driven by endCalendar; onClick calls this again on every
	 * tap of the end row, which rebuilds the wheels from endCalendar.
	 */
	private void initEndTimeWheelView(){

		int yearOne = endCalendar.get(Calendar.YEAR);

		int monthOne = endCalendar.get(Calendar.MONTH);

		int dateOne = endCalendar.get(Calendar.DATE);
		
		int hoursOne = endCalendar.get(Calendar.HOUR_OF_DAY);
		int minsOne = endCalendar.get(Calendar.MINUTE);

		// 年

		endyearView = (WheelView) findViewById(R.id.endyearView);

		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, START_YEAR, END_YEAR);

		endyearView.setViewAdapter(numericWheelAdapter1);

		endyearView.setCyclic(true);

		endyearView.setCurrentItem(yearOne - START_YEAR);

		// 月

		endmounthView = (WheelView) findViewById(R.id.endmounthView);

		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 1, 12);

		endmounthView.setViewAdapter(numericWheelAdapter2);

		endmounthView.setCyclic(true);

		endmounthView.setCurrentItem(monthOne);

		// 日

		enddayView = (WheelView) findViewById(R.id.enddayView);

		// Same month and leap-year rule as the start day wheel, applied to the end month.
		if (dataList_big.contains(String.valueOf(monthOne + 1))) {

			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 31);

			enddayView.setViewAdapter(numericWheelAdapter3);

		} else if (dataList_little.contains(String.valueOf(monthOne + 1))) {

			NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 30);

			enddayView.setViewAdapter(numericWheelAdapter3);

		} else {

			// 闰年

			if ((yearOne % 4 == 0 && yearOne % 100 != 0) || yearOne % 400 == 0) {

				NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 29);

				enddayView.setViewAdapter(numericWheelAdapter3);

			} else {

				NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(this, 1, 28);

				enddayView.setViewAdapter(numericWheelAdapter3);

			}

		}
		enddayView.setCyclic(true);

		enddayView.setCurrentItem(dateOne - 1);
		
		//时
		endhoursView = (WheelView) findViewById(R.id.endhoursView);

		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(this, 0, 23);

		endhoursView.setViewAdapter(numericWheelAdapter4);

		endhoursView.setCyclic(true);
		
		//分
		endminsView = (WheelView) findViewById(R.id.endminsView);

		NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(this, 0, 59,"%02d");

		endminsView.setViewAdapter(numericWheelAdapter5);

		endminsView.setCyclic(true);
		
		endhoursView.setCurrentItem(hoursOne);
		endminsView.setCurrentItem(minsOne);

		//添加listener
		OnWheelChangedListener wheelListener1 = new OnWheelChangedListener() {

			// Year change on the end picker: recomputes the end day range, then refreshes the end
			// unless a fling is in progress.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				int year_num = newValue + START_YEAR;

				if (dataList_big.contains(String.valueOf(endmounthView.getCurrentItem() + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 31);
					enddayView.setViewAdapter(numericWheelAdapter3);

				} else if (dataList_little.contains(String.valueOf(endmounthView.getCurrentItem() + 1))) {
					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 30);
					enddayView.setViewAdapter(numericWheelAdapter3);
				} else {

					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 29);
						enddayView.setViewAdapter(numericWheelAdapter3);

					} else {
						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 28);
						enddayView.setViewAdapter(numericWheelAdapter3);
					}

				}
				if(!timeScrolled){
					changeEndTime();
				}
			}

		};

		OnWheelChangedListener wheelListener2 = new OnWheelChangedListener() {

			// Month change on the end picker; the February length uses the year currently on the
			// end year wheel.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (dataList_big.contains(String.valueOf(newValue + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 31);
					enddayView.setViewAdapter(numericWheelAdapter3);

				} else if (dataList_little.contains(String.valueOf(newValue + 1))) {

					NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 30);
					enddayView.setViewAdapter(numericWheelAdapter3);

				} else {

                   if (((endyearView.getCurrentItem() + START_YEAR) % 4 == 0 && (endyearView.getCurrentItem() + START_YEAR) % 100 != 0) || (endyearView.getCurrentItem() + START_YEAR) % 400 == 0) {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 29);
						enddayView.setViewAdapter(numericWheelAdapter3);

					} else {

						NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(PublishScheduleActivity.this, 1, 28);
						enddayView.setViewAdapter(numericWheelAdapter3);

					}

				}
				if(!timeScrolled){
					changeEndTime();
				}
			}
		};
		
		OnWheelChangedListener wheelListener3 = new OnWheelChangedListener() {

			// Day, hour and minute changes on the end picker only refresh the end.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(!timeScrolled){
					changeEndTime();	
				}
			}
		};
		
		endyearView.addChangingListener(wheelListener1);
		endmounthView.addChangingListener(wheelListener2);
		
		enddayView.addChangingListener(wheelListener3);
		endhoursView.addChangingListener(wheelListener3);
		endminsView.addChangingListener(wheelListener3);
		
		// Shared by the five end wheels; it writes the same timeScrolled flag as the start
		// picker's listener.
		OnWheelScrollListener scrollListener = new OnWheelScrollListener(){
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}
			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				changeEndTime();
			}
		};
		endyearView.addScrollingListener(scrollListener);
		endmounthView.addScrollingListener(scrollListener);
		enddayView.addScrollingListener(scrollListener);
		endhoursView.addScrollingListener(scrollListener);
		endminsView.addScrollingListener(scrollListener);

	}
	
	/**
	 * Binds listData to the member grid and routes taps by each cell's itemtype.
	 */
	private void initGridView(){
		memberGridView = (MemberGridView) findViewById(R.id.member_item_gv);
		memberListAdapter = new ScheduleMemberListAdapter(this, listData);
		memberGridView.setAdapter(memberListAdapter);
		memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While either picker is open, a tap on the grid only closes the pickers.
				boolean startPickerShown = (Boolean)starttimeView.getTag();
				boolean endPickerShown = (Boolean)endtimeView.getTag();
				if(startPickerShown || endPickerShown){
					hideStarttimeView();
					hideEndtimeView();
					return;
				}
				ChatMemberModel model = listData.get(position);
				if(model.getItemtype() == 1){
					Intent intent = new Intent(PublishScheduleActivity.this, ContactSelectActivity.class);
		    		intent.putExtra("origin", ContactSelectActivity.ORIGIN_SCHEDULE);
		    		// The currently selected members go to ContactSelectActivity under "value";
		    		// the result comes back under ADD_GROUP_MEMBER.
		    		intent.putExtra("value", controller.getSelectedMember());
		    		PublishScheduleActivity.this.startActivityForResult(intent, ADD_GROUP_MEMBER);
				} else if(model.getItemtype() == 2){
					// Entering delete mode: trailing type 1 and 2 cells are removed from the end,
					// stopping at the first other cell; index 0 is never examined.
					for(int i = listData.size() - 1;i > 0;i--){
						if(listData.get(i).getItemtype() == 1||listData.get(i).getItemtype() == 2){
							listData.remove(i);
						}else{
							break;
						}
					}
					// Pads to a multiple of four. With 5 members, add = 4 - 5 % 4 = 3, giving 8
					// cells; with 4 members, add = 4 - 0 = 4, so a whole padding row is added.
					int add = 4 - listData.size() % 4 ;
					// One model instance is added for every padding cell.
					ChatMemberModel addModel = new ChatMemberModel();
					addModel.setItemtype(3);
					for(int i = 0;i < add;i++){
						listData.add(addModel);
					}
					isDeleteStatus = true;
					memberListAdapter.setDeleteStatus(isDeleteStatus);
					memberListAdapter.notifyDataSetChanged();
				} else if(model.getItemtype() == 3){
					resetMemberView();
				} else if(isDeleteStatus){
					// Deletion is refused while the controller reports fewer than 2 members, so
					// the last member cannot be removed.
					if (controller.getMemberCount() < 2) {
						Toast.makeText(PublishScheduleActivity.this, "不能全部删除成员", Toast.LENGTH_SHORT).show();
						return;
					}
					// The controller is told first, then the same model is removed from the local
					// list by removeMember().
					removeMember = model;
					controller.deleteMember(model.getChatid(),model.getUserid());
					removeMember();
				} else{//跳转到名片
					// The contact card opens only for users OrganizationDAO knows about; other
					// taps do nothing.
					if(OrganizationDAO.getInstance().getUserShortInfo(model.getUserid()) == null)return;
					Intent intent = new Intent(PublishScheduleActivity.this, ContactViewActivity.class);
					intent.putExtra("userid",Integer.valueOf(model.getUserid()));
					intent.putExtra("from_tag", "from_chat");// 来自
					startActivityForResult(intent, USER_IFON);
				}
			}
		});
	}
	
	/**
	 * Leaves delete mode: strips trailing padding cells and appends the type 1 and type 2 control
	 * cells again.
	 */
	private void resetMemberView(){
		for(int i = listData.size() - 1;i > 0;i--){
			if(listData.get(i).getItemtype() == 3){
				listData.remove(i);
			}else{
				break;
			}
		}
		ChatMemberModel addModel = new ChatMemberModel();
		addModel.setItemtype(1);
		listData.add(addModel);
		
		ChatMemberModel addModel1 = new ChatMemberModel();
		addModel1.setItemtype(2);
		listData.add(addModel1);
		
		isDeleteStatus = false;
		memberListAdapter.setDeleteStatus(isDeleteStatus);
		memberListAdapter.notifyDataSetChanged();
	}

	public void removeMember() {
		// List.remove relies on ChatMemberModel.equals to find the member and only proceeds if
		// something was removed.
		if (listData.remove(removeMember)) {
			for (int i = listData.size() - 1; i > 0; i--) {
				if (listData.get(i).getItemtype() == 3) {
					listData.remove(i);
				}else{
					break;
				}
			}
			// After the padding is stripped, count is the number of remaining member cells and is
			// shown in the header.
			int count = listData.size();
			setTopTitle(getResources().getString(R.string.chat_info_lable)+String.format("(%d)", count));
			// Re-pads to a multiple of four with the same rule as entering delete mode, e.g. 3
			// members → 1 padding cell.
			int add = 4 - count % 4;
			ChatMemberModel addModel2 = new ChatMemberModel();
			addModel2.setItemtype(3);
			for (int i = 0; i < add; i++) {
				listData.add(addModel2);
			}
			// The grid is hidden and shown again around notifyDataSetChanged, as in
			// updateGridView.
			memberGridView.setVisibility(View.GONE);
			memberListAdapter.notifyDataSetChanged();
			memberGridView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Publishes after validation; pickers and keyboard are closed first so a rejected input leaves
	 * the form visible.
	 */
	@Override
	protected void call() {
		hideStarttimeView();
		hideEndtimeView();
		hideSoftInput(titleEditText);
		// The title is trimmed, so one made only of spaces counts as empty; content is sent as it
		// stands.
		String title = titleEditText.getText().toString().trim();
		String content = contentText.getText().toString();
		if(TextUtils.isEmpty(title)){
			Toast.makeText(this, "请输入标题...", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Start must be strictly after the moment of publishing. The end must be strictly after
		// the start.
		if(starttime <= System.currentTimeMillis()){
			Toast.makeText(this, "开始时间须大于当前时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(endtime <= starttime){
			Toast.makeText(this, "结束时间须大于开始时间", Toast.LENGTH_SHORT).show();
			return;
		}

		// When creating, the current user is the creator; when editing, setScheduleParamValue has
		// already loaded the original creator.
		if(creatorId == 0){//创建时
			creatorId = userid;
		}
		
		// Times are sent in whole seconds, truncated: 90,500 ms becomes 90.
		controller.publishSchedule(creatorId,scheduleId,title,content,(int)(starttime/1000),(int)(endtime/1000),schedule_type,chatid);
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made by the caller appear after
	 * updateGridView.
	 */
	@Override
	public ArrayList<ChatMemberModel> getListData() {
		return listData;
	}

	/**
	 * Leaves delete mode and redraws the grid from listData as it now stands, without adding
	 * control cells.
	 */
	@Override
	public void updateGridView() {
		isDeleteStatus = false;
		memberListAdapter.setDeleteStatus(isDeleteStatus);
		memberGridView.setVisibility(View.GONE);
		memberListAdapter.notifyDataSetChanged();
		memberGridView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPublishComplete() {
	}
	
	/**
	 * The two date rows toggle their own picker and close the other; the type and content rows
	 * only close an open picker on the first tap.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_date_view) {
			hideSoftInput(titleEditText);
			if((Boolean)starttimeView.getTag()){
				hideStarttimeView();
			} else {
				starttimeView.setVisibility(View.VISIBLE);
				starttimeView.setTag(true);
				hideEndtimeView();
			}
		} else if (v.getId() == R.id.end_date_view) {
			// The end wheels are rebuilt before showing, so they reflect the end last set by
			// changeStartTime or setScheduleParamValue.
			initEndTimeWheelView();
			hideSoftInput(titleEditText);
			if((Boolean)endtimeView.getTag()){
				hideEndtimeView();
			} else {
				endtimeView.setVisibility(View.VISIBLE);
				endtimeView.setTag(true);
				hideStarttimeView();
			}
		} else if(v.getId() == R.id.notice_type_view){
			boolean startPickerShown = (Boolean)starttimeView.getTag();
			boolean endPickerShown = (Boolean)endtimeView.getTag();
			if(startPickerShown || endPickerShown){
				hideStarttimeView();
				hideEndtimeView();
				return;
			}
			creatNoticeDialog();
		} else if(v.getId() == R.id.content_layout){
			boolean startPickerShown = (Boolean)starttimeView.getTag();
			boolean endPickerShown = (Boolean)endtimeView.getTag();
			if(startPickerShown || endPickerShown){
				hideStarttimeView();
				hideEndtimeView();
				return;
			}
			// The current content is handed over for editing, and the edited text returns through
			// INPUT_CONTENT.
			Intent intent = new Intent(PublishScheduleActivity.this,EditContentActivity.class);
			intent.putExtra("content",contentText.getText().toString());
			startActivityForResult(intent, INPUT_CONTENT);
		} else {
			hideStarttimeView();
			hideEndtimeView();
		}
	}
	
	/**
	 * Visibility and tag are changed together so that the tag stays a true record of whether the
	 * picker is shown.
	 */
	private void hideStarttimeView(){
		starttimeView.setVisibility(View.GONE);
		starttimeView.setTag(false);
	}
	
	private void hideEndtimeView(){
		endtimeView.setVisibility(View.GONE);
		endtimeView.setTag(false);
	}
	
	/**
	 * Month is expected 1-based; hours and minutes are zero-padded, so 9 and 7 show as 09:07.
	 */
	private void setStartTimeText(int year, int month, int day, int hours,int mins){
		
		String time = year + "年"+ month +"月"+day+"日"+"  "+format(hours)+":"+format(mins);
		starttimeText.setText(time);
	}
	
	private void setEndTimeText(int year, int month, int day, int hours,int mins){
		
		String time = year + "年"+ month +"月"+day+"日"+"  "+format(hours)+":"+format(mins);
		endtimeText.setText(time);
	}
	
	/**
	 * 格式化
	 */
	private String format(int value) {
		// Pads one-digit values with a leading zero: 7 → "07", 12 stays "12".
		String tmp = "" + value;
		if ((tmp.length() == 1)) {
			tmp = "0" + tmp;
		}
		return tmp;
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * Fills the form from a loaded schedule; the work is posted with runOnUiThread so a caller off
	 * the UI thread still updates views safely.
	 */
	@Override
	public void setScheduleParamValue(final ScheduleModel scheduleModel){
		
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Keeping the creator means call() publishes under the original creator rather
				// than the current user.
				creatorId = scheduleModel.getCreatorId();
				chatid = scheduleModel.getChatid();
				titleEditText.setText(scheduleModel.getTitle());
				// A loaded title uses size 18 and the cursor is placed after its last character;
				// an empty one uses 15.
				if(TextUtils.isEmpty(scheduleModel.getTitle())||scheduleModel.getTitle().length()<=0){
					titleEditText.setTextSize(15);
				}else{
					titleEditText.setTextSize(18);
					titleEditText.setSelection(scheduleModel.getTitle().length());
				}
				contentText.setText(scheduleModel.getContent());
				Calendar calendar = Calendar.getInstance();
				// Stored times are seconds; the 1000L keeps the product in long, since about 1.7e9
				// seconds times 1000 exceeds the int maximum of 2,147,483,647.
				calendar.setTimeInMillis(scheduleModel.getStarttime()*1000L);
				setStartTimeText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
						calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
				// startCalendar and the start wheels follow the loaded start. endCalendar follows
				// the loaded end below.
				startCalendar.setTimeInMillis(calendar.getTimeInMillis());
				startyearView.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
				startmounthView.setCurrentItem(calendar.get(Calendar.MONTH));
				startdayView.setCurrentItem(calendar.get(Calendar.DATE) - 1);
				starthoursView.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
				startminsView.setCurrentItem(calendar.get(Calendar.MINUTE));
				starttime = calendar.getTimeInMillis();
				
				// The loaded type becomes the default index for publishing and its label is shown.
				schedule_type = scheduleModel.getType();
				String type = ConstantModel.getScheduleType(scheduleModel.getType());
				noticeText.setText(type);
				
				// The same Calendar is reused for the end; the end wheels are not moved here but
				// are rebuilt from endCalendar on the next tap of the end row.
				calendar.setTimeInMillis(scheduleModel.getEndtime()*1000L);
				setEndTimeText(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
						calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
				// Setting these after the start wheels means a synchronous changeStartTime
				// triggered by those wheel moves cannot leave its start-plus-two-hours end in
				// place.
				endtime = calendar.getTimeInMillis();
				endCalendar.setTimeInMillis(endtime);
			}
		});
		
	}

	/**
	 * Going back always reports RESULT_OK with an empty intent, unlike the contact-card path,
	 * which adds finish=true.
	 */
	@Override
	protected void back() {
		super.back();
		hideSoftInput(titleEditText);
		setResult(RESULT_OK, new Intent());
		finish();
	}
	
	/**
	 * Any exception is printed and swallowed, so a missing window token or service never stops the
	 * caller.
	 */
	private void hideSoftInput(View view){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tapped index becomes schedule_type and its label is shown with a prefix; Cancel closes
	 * the dialog and leaves the previous type.
	 */
	public void creatNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setItems(typeItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				schedule_type = which;
				String type = ConstantModel.getScheduleType(schedule_type);
				noticeText.setText("提醒  "+type);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

}
