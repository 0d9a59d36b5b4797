package com.mirero.ecloud.schedule.activity;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历中星期的排列与名称. 星期用 Calendar.SUNDAY..Calendar.SATURDAY 表示.
 */
public class DayStyle {

	private DayStyle() {
	}

	/**
	 * 星期的简称(按当前语言, 如 "周一" / "Mon")
	 *
	 * @param weekDay Calendar.SUNDAY..Calendar.SATURDAY
	 */
	public static String getWeekDayName(int weekDay) {
		if (weekDay < Calendar.SUNDAY || weekDay > Calendar.SATURDAY) {
			return null;
		}
		return DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays()[weekDay];
	}

	/**
	 * 日历一行中第 index 列(0..6)是星期几
	 *
	 * @param index 列号
	 * @param firstDayOfWeek 一行的第一天(Calendar.SUNDAY 或 Calendar.MONDAY 等)
	 */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		return (firstDayOfWeek - Calendar.SUNDAY + index) % 7 + Calendar.SUNDAY;
	}
}
