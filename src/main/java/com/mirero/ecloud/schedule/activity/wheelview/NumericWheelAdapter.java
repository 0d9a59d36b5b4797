/*
 * Supplies WheelView with the item count and text for a contiguous int range, where item index i
 * stands for minValue + i.
 */
package com.mirero.ecloud.schedule.activity.wheelview;

import android.content.Context;

/**
 * 显示 minValue 到 maxValue 之间整数的滚轮项, 可指定格式(如 "%02d")
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * @param context 所在界面
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 项数 */
	public int getItemsCount() {
		// Both ends are counted, so 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}

	/** 第 index 项显示的文字 */
	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With min 0 and format "%02d", index 5 gives "05"; without a format it gives "5".
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
