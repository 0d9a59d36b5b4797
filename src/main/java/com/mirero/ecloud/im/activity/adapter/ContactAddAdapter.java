/*
 * Shows DeptElement items as an indented tree of departments and users, for picking users to add.
 * Departments show a fold icon and no checkbox. Users show a status icon and a checkbox, which is
 * hidden for ids already in memberids. Every checkbox shares one click listener that reads its
 * element from the tag, updates it, and reports the change through ElementClickListener.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactAddAdapter extends ArrayAdapter<DeptElement> {
	private LayoutInflater mInflater;
	private ElementClickListener listener;

	private HashSet<Integer> memberids;

	public ContactAddAdapter(Context context, ArrayList<DeptElement> data,
			ElementClickListener listener, HashSet<Integer> memberids) {
		super(context, 0, data);

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.memberids = memberids;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DeptElement element = getItem(position);
		ChatMemberHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.im_chat_addmember_item, null);
			holder = new ChatMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatMemberHolder) convertView.getTag();
		}

		// The tag carries the row's element so the single shared listener knows which element was
		// clicked.
		holder.chk.setChecked(element.isChecked());
		holder.chk.setTag(element);
		holder.chk.setOnClickListener(checkBoxOnClick);
		holder.title.setText(element.getTitle());

		// Reset because recycled rows may have hidden the checkbox on an earlier bind.
		holder.chk.setVisibility(View.VISIBLE);
		// Type 0 is a department and never has a checkbox. Level 0 has its own background; deeper
		// levels share the level 2 background.
		if (element.getElementType() == 0) { // 部门
			if (element.isFold()) {
				holder.icon.setImageResource(R.drawable.expand);
			} else {
				holder.icon.setImageResource(R.drawable.normal);
			}
			holder.chk.setVisibility(View.GONE);

			// Indents 30 pixels per level, so an element at level 2 gets a left padding of 60.
			holder.deptDiv.setPadding(element.getElementLevel() * 30,
					holder.deptDiv.getPaddingTop(),
					holder.deptDiv.getPaddingRight(),
					holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(0, holder.title.getPaddingTop(),
					holder.title.getPaddingRight(),
					holder.title.getPaddingBottom());
			
			if(element.getElementLevel()==0){
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
			}else{
				convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_2);
			}
			
		} else { // 用户
			// Users already in memberids get no checkbox, so they cannot be ticked again.
			if(memberids.contains(element.getId())) {
				holder.chk.setVisibility(View.GONE);
			}
			
			
			int resid = ImageUtil.getUserStatusRes(element.getId(), element.getSex());
			// Online type 2 swaps in a leave icon: sex 0 gets lady_leave and any other value gets
			// man_leave.
			if(ECloudApp.i().getUserOnLineType(element.getId())==2){
				resid = element.getSex()==0?R.drawable.lady_leave:R.drawable.man_leave;
			}
			holder.icon.setImageResource(resid);
			
			holder.deptDiv.setPadding(element.getElementLevel() * 30,
					holder.deptDiv.getPaddingTop(),
					holder.deptDiv.getPaddingRight(),
					holder.deptDiv.getPaddingBottom());
			holder.title.setPadding(10, holder.title.getPaddingTop(),
					holder.title.getPaddingRight(),
					holder.title.getPaddingBottom());
			
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
		}

		return convertView;
	}

	private final View.OnClickListener checkBoxOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox chk = (CheckBox) v;
			DeptElement element = (DeptElement) chk.getTag();

			// The CheckBox has already toggled when onClick runs. The comparison reports only real
			// changes, so the element and the listener never see a repeat of the same state.
			if (chk.isChecked() != element.isChecked()) {
				element.setChecked(chk.isChecked());
				listener.onClick(element, chk.isChecked());
			}
		}

	};

	/**
	 * Called with the element and its new checked state each time a user's checkbox changes.
	 */
	public interface ElementClickListener {
		public void onClick(DeptElement element, boolean checked);
	}
}
