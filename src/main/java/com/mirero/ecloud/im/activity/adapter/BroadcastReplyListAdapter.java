/*
 * Lays out a department and user tree of broadcast replies, with each row indented by its tree
 * level. Departments show a fold icon and a reply total; users show a status icon and their own
 * reply count. The two count maps are kept by reference, so a caller that changes them and calls
 * notifyDataSetChanged sees the new numbers without building a new adapter.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.DeptElement;
import com.mirero.ecloud.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class BroadcastReplyListAdapter extends ArrayAdapter<DeptElement> {
	
	private HashMap<Integer, Integer> deptReplyCount;
	private HashMap<Integer, Integer> userReply;

	public BroadcastReplyListAdapter(Context context, List<DeptElement> deptElements, HashMap<Integer, Integer> deptReplyCount, HashMap<Integer, Integer> userReply) {
		super(context, 0, 0, deptElements);

		this.deptReplyCount = deptReplyCount;
		this.userReply = userReply;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastReplyListHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.broadcast_reply_list_item, null);
			holder = new BroadcastReplyListHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastReplyListHolder) convertView.getTag();
		}
		
		DeptElement deptElement = getItem(position);
		holder.getTitle().setText(deptElement.getTitle());
		// Reset on every bind so that a recycled user row does not keep the level-3 background.
		convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_1);
		// 0为部门，1为用户
		if (deptElement.getElementType() == 0) {
			holder.getDeptIconDiv().setVisibility(View.VISIBLE);
			holder.getUserIconDiv().setVisibility(View.GONE);
			
			// A folded department shows the expand icon, and an open one shows the normal icon.
			if (deptElement.isFold()) {
				holder.getFoldIcon().setImageResource(R.drawable.expand);
			} else {
				holder.getFoldIcon().setImageResource(R.drawable.normal);
			}
			// Departments indent 30 px per level, so level 2 starts 60 px in; the title's own left
			// padding is zeroed.
			holder.getDeptDiv().setPadding(deptElement.getElementLevel() * 30, 
					holder.getDeptDiv().getPaddingTop(), 
					holder.getDeptDiv().getPaddingRight(), 
					holder.getDeptDiv().getPaddingBottom());
			holder.getTitle().setPadding(0, 
					holder.getTitle().getPaddingTop(), 
					holder.getTitle().getPaddingRight(), 
					holder.getTitle().getPaddingBottom());
			// A department missing from deptReplyCount counts as 0, which hides the badge.
			int count = 0;
			if(deptReplyCount.containsKey(deptElement.getId())) {
				count = deptReplyCount.get(deptElement.getId());
			}
			if (count > 0) {
				holder.getReplyCount().setText(String.valueOf(count));
				holder.getReplyCount().setVisibility(View.VISIBLE);
			} else {
				holder.getReplyCount().setVisibility(View.GONE);
				
			}
		} else if (deptElement.getElementType() == 1) {
			// User rows never show the department count.
			holder.getReplyCount().setVisibility(View.GONE);
			holder.getDeptIconDiv().setVisibility(View.GONE);
			holder.getUserIconDiv().setVisibility(View.VISIBLE);
			// The status icon comes from the id and sex, and is swapped for the leave icon at
			// onlineType 2.
			int userIconId = ImageUtil.getUserStatusRes(deptElement.getId(), deptElement.getSex());
			//设置是否离开
			int onlineType = ECloudApp.i().getUserOnLineType(deptElement.getId());
			if (onlineType == 2) {
				userIconId = deptElement.getSex() == 0 ? R.drawable.lady_leave : R.drawable.man_leave;
			}
			holder.getUserIcon().setImageResource(userIconId);
			// Users indent 20 px per level, so level 2 starts 40 px in.
			holder.getDeptDiv().setPadding(deptElement.getElementLevel() * 20, 
					holder.getDeptDiv().getPaddingTop(), 
					holder.getDeptDiv().getPaddingRight(), 
					holder.getDeptDiv().getPaddingBottom());
			convertView.setBackgroundResource(R.drawable.im_list_item_selector_level_3);
			//显示用户回复数量
			holder.getUserReply().setVisibility(View.GONE);
			if (userReply.containsKey(deptElement.getId())) {
				int count = userReply.get(deptElement.getId());
				holder.getUserReply().setText(String.valueOf(count));
				if (count > 0) {
					holder.getUserReply().setVisibility(View.VISIBLE);
				} 
			}
		}
		
		return convertView;
	}
}
