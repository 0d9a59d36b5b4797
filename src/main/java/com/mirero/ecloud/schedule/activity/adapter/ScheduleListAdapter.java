/*
 * Binds schedule records to list rows and reuses each row's view holder through the view tag.
 * Start and end times arrive in seconds and are shown as HH:mm. The end label gets a "+N" suffix
 * when it falls N calendar days after the start. One shared Calendar serves both time formatters,
 * and each call resets it before reading. setUnreadTag decides whether the status icon's
 * visibility follows the overdue check.
 */
package com.mirero.ecloud.schedule.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.model.ScheduleModel;
import com.mirero.ecloud.ui.ScheduleScreen;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleModel> {
	private Context context;
	private LayoutInflater mInflater;
	private ScheduleScreen screen;
	/**
	 * Shared by setStartTime and setEndTime; each sets the time before reading fields, so no value
	 * carries over from one row to the next.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Only the value 1 makes getView hide the status icon of schedules whose start minute has
	 * passed; any other value leaves the icon's visibility untouched.
	 */
	private int unreadTag = 0;

	public ScheduleListAdapter(Context context,
			ArrayList<ScheduleModel> schedules, ScheduleScreen screen) {
		super(context, 0, schedules);
		this.screen = screen;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ScheduleModel model = this.getItem(position);
		ScheduleItemHolder item;

		// A null convertView means a fresh row; recycled rows already carry their holder in the
		// tag, so child views are looked up once per inflated row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.schedule_list_item, null);
			item = new ScheduleItemHolder(convertView);
			convertView.setTag(item);
		} else {
			item = (ScheduleItemHolder) convertView.getTag();
		}

		// TextUtils.isEmpty treats null and "" alike, so both hide the date header.
		if (TextUtils.isEmpty(model.getDate())) {
			item.dateView.setVisibility(View.GONE);
		} else {
			item.dateView.setVisibility(View.VISIBLE);
			item.dateText.setText(model.getDate());
		}
		setStartTime(model.getStarttime(), item.starttimeText);
		// The start time is passed as the reference day, so the end label shows how many days
		// after the start the schedule ends.
		setEndTime(model.getStarttime(), model.getEndtime(), item.endtimeText);
		String type = this.context.getResources().getString(R.string.hint)
				+ ConstantModel.getScheduleType(model.getType());

		item.titleText.setText(model.getTitle());
		item.contentText.setText(model.getContent());
		item.typeText.setText(type);
		item.creatorText.setText(this.context.getResources().getString(
				R.string.orger)
				+ model.getCreatorName());
		// A readFlag of 0 picks the red image; any other value picks the blue one.
		if (model.getReadFlag() == 0) {
			item.statusView.setImageResource(R.drawable.unread_red_bg);
		} else {
			item.statusView.setImageResource(R.drawable.read_blue_bg);
		}

		if (unreadTag == 1) {
			if (isOverdue(model.getStarttime())) {
				item.statusView.setVisibility(View.GONE);
			} else {
				item.statusView.setVisibility(View.VISIBLE);
			}
		}

		// A new listener is set on every bind and captures this row's model, so a recycled view
		// opens the chat for the item it currently shows.
		item.chatView.setOnClickListener(new View.OnClickListener() {// 聊天按钮

					@Override
					public void onClick(View v) {
						screen.startChat(model);
					}
				});
		return convertView;
	}

	private void setStartTime(long time, TextView textView) {
		// Seconds are scaled to milliseconds and read in the device's default time zone.
		this.calendar.setTimeInMillis(time * 1000);
		int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
		int minute = this.calendar.get(Calendar.MINUTE);
		textView.setText(this.format(hour) + ":" + this.format(minute));
	}

	/**
	 * today is the schedule's start time in seconds, not the current date.
	 */
	private void setEndTime(long today, long endTime, TextView textView) {
		this.calendar.setTimeInMillis(endTime * 1000);
		int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
		int minute = this.calendar.get(Calendar.MINUTE);
		int endDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		int endMonth = this.calendar.get(Calendar.MONTH);

		this.calendar.setTimeInMillis(today * 1000);
		int todayDay = this.calendar.get(Calendar.DAY_OF_MONTH);
		int todayMonth = this.calendar.get(Calendar.MONTH);

		String dateStr = this.format(hour) + ":" + this.format(minute);
		int ss = 0;
		if (endMonth == todayMonth) {
			// Same month gives a plain day difference: start on the 5th and end on the 7th gives
			// 2, shown as "+2".
			ss = endDay - todayDay;
		} else {
			// The difference is counted in calendar days between the two dates. Example: start
			// Mar 30, end Apr 2 gives 3, shown as "+3"; Dec 31 to Jan 1 gives "+1".
			Calendar endCal = Calendar.getInstance();
			endCal.setTimeInMillis(endTime * 1000);
			// Zeroing the time of day on both calendars makes the difference count whole days, and
			// rounding absorbs days of 23 or 25 hours.
			endCal.set(endCal.get(Calendar.YEAR), endMonth, endDay, 0, 0, 0);
			this.calendar.set(this.calendar.get(Calendar.YEAR), todayMonth, todayDay, 0, 0, 0);
			ss = (int) Math.round((endCal.getTimeInMillis() - this.calendar
					.getTimeInMillis()) / 86400000.0);
		}

		// A difference of zero or less shows the time alone.
		if (ss > 0) {
			textView.setText(dateStr + " +" + ss);
		} else {
			textView.setText(dateStr);
		}

	}

	/**
	 * Pads single-digit values to two characters: 7 becomes "07", while 12 stays "12".
	 */
	private String format(int time) {
		String t = time + "";
		if (t.length() == 1) {
			t = "0" + t;
		}
		return t;
	}

	// time is in seconds; compared at minute precision
	private boolean isOverdue(long time) {
		// Example: time 1,000,000,000 s is minute 16,666,666. The schedule counts as overdue only
		// once the current minute is strictly later, so it is not overdue during its own start
		// minute.
		long scheduleTime = (time / 60);
		long currentTime = (System.currentTimeMillis() / (60 * 1000));
		if (currentTime > scheduleTime) {
			return true;
		} else {
			return false;
		}
	}

	public void setUnreadTag(int tag) {
		this.unreadTag = tag;
	}
}
