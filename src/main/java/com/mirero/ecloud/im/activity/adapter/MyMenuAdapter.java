/*
 * Shows menu entries as rows of icon, title and unread badge. getView inflates a fresh row on
 * every call and ignores convertView, so no view state from an earlier row can carry over.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.MyMenuModel;

import java.util.ArrayList;

public class MyMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MyMenuModel> my_menus;

	public MyMenuAdapter(Context context, ArrayList<MyMenuModel> my_menus) {
		this.inflater = LayoutInflater.from(context);
		this.my_menus = my_menus;
	}

	@Override
	public int getCount() {
		return my_menus.size();
	}

	@Override
	public Object getItem(int position) {
		return my_menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyMenuModel item = my_menus.get(position);
		convertView = inflater.inflate(R.layout.im_my_menu_item, null);

		ImageView iv_menu = (ImageView) convertView.findViewById(R.id.menu_pic_iv);
		TextView title_tv = (TextView) convertView.findViewById(R.id.title_tv);
		TextView unread_tv = (TextView) convertView.findViewById(R.id.unread_tv);
		ImageView iv_edit_icon = (ImageView) convertView.findViewById(R.id.iv_edit_icon);
		title_tv.setText(item.getMenuName());
		// A zero icon resource leaves the menu image as the layout defines it and hides the edit
		// icon instead.
		if(item.getIconRes() != 0) {
			iv_menu.setImageResource(item.getIconRes());
		} else {
			iv_edit_icon.setVisibility(View.GONE);
		}
		// Counts above zero show as the badge text, so 3 shows "3"; zero or a negative count hides
		// the badge.
		if(item.getUnReadCount() > 0) {
			unread_tv.setVisibility(View.VISIBLE);
			unread_tv.setText(String.valueOf(item.getUnReadCount()));
		} else {
			unread_tv.setVisibility(View.GONE);
		}

		return convertView;
	}

}
