/*
 * Binds SelectItemHolder entries to the platform single-choice row, so each row shows the entry's
 * text and is checked when the entry is selected. The adapter only reads the flags, so after
 * changing them, notifyDataSetChanged must be called for the check marks to update.
 */
package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.mirero.ecloud.ec.activity.adapter.holder.SelectItemHolder;

import java.util.List;

/**
 * 单选列表(语言、字体、字号): 每行显示文字, 选中的一项打勾
 */
public class SelectListAdapter extends ArrayAdapter<SelectItemHolder> {

	private LayoutInflater mInflater;

	public SelectListAdapter(Context context, List<SelectItemHolder> items) {
		// Resource id 0 is passed because getView inflates its own row and never uses
		// ArrayAdapter's default view creation.
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		SelectItemHolder item = getItem(position);
		// The root of the platform single-choice row is a CheckedTextView, so the cast holds for
		// every row made here.
		CheckedTextView textView = (CheckedTextView) convertView;
		textView.setText(item.getText());
		textView.setChecked(item.isSelected());
		return convertView;
	}
}
