/*
 * Shows each SchedulePopListItem as one list row, a single TextView holding the item's title.
 * getView builds and styles a TextView only when it is not given one to reuse, and dp turns its
 * padding sizes into pixels for the screen's density.
 */
package com.dordator.android.view.poplist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a CenterPopList: one line of text per SchedulePopListItem.
 */
public class SchedulePopListAdapter extends BaseAdapter {

    private final Context context;
    private final List<SchedulePopListItem> items;

    public SchedulePopListAdapter(Context context, List<SchedulePopListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public SchedulePopListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a row only while the list stays unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // A reused TextView already carries its padding, size and colour, so only its text is set
        // again below.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            int padH = dp(16);
            int padV = dp(10);
            tv.setPadding(padH, padV, padH, padV);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(0xFF333333);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tv.setText(getItem(position).title);
        return tv;
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 1.75 gives 17.5
        // + 0.5 = 18 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
