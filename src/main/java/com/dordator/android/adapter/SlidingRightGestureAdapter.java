/*
 * Lists desktop modules for the gesture settings, each with an on/off switch image whose state
 * comes from mapSet. Rows of type 10 also show a group header with its name and icon. getView
 * inflates a fresh row on every call instead of reusing convertview, so no holder is kept as a
 * tag. Switch taps are forwarded with the position and Desktop to the OnSwitchClickListener; the
 * adapter itself never changes mapSet.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;

import java.util.List;
import java.util.Map;

public class SlidingRightGestureAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Desktop> deskTops;
	/**
	 * Switch state keyed by each Desktop's module_id parsed as an int. It is public and read on
	 * every bind, so callers update it and then refresh the list.
	 */
	public Map<Integer,Boolean> mapSet ;
	
	private Context mContext;
	private OnSwitchClickListener onSwitchClick;
	public SlidingRightGestureAdapter(Context context,List<Desktop> desktops,Map<Integer,Boolean> mapSet,OnSwitchClickListener listener)
	{
		this.deskTops=desktops;
		this.mapSet = mapSet;
		mContext=context;
		mInflater=LayoutInflater.from(mContext);
		onSwitchClick = listener;
	}
	
	public int getCount() {
		
		return deskTops.size();
	}

	public Object getItem(int position) {
		
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertview, ViewGroup parent) {

		// The passed-in view is discarded and a new row is inflated each time.
		convertview = mInflater.inflate(R.layout.item_gesture_desk_switch, null);
		ViewHolder viewHolder=new ViewHolder();

		viewHolder.rl_group = (RelativeLayout)convertview.findViewById(R.id.gesture_desk_group);
		viewHolder.rl_module = (RelativeLayout)convertview.findViewById(R.id.gesture_desk_module);
		viewHolder.tv_groupName=(TextView)convertview.findViewById(R.id.tv_desk_groupname);
		viewHolder.iv_groupIcon=(ImageView)convertview.findViewById(R.id.iv_desk_groupicon);
		viewHolder.iv_switch = (ImageView)convertview.findViewById(R.id.iv_gesture_desk_switch);
		viewHolder.tv_moduleName = (TextView)convertview.findViewById(R.id.tv_gesture_desk_module);
		
		
		// Both sections start hidden; the type check below decides which ones to show.
		viewHolder.rl_group.setVisibility(View.GONE);
		viewHolder.rl_module.setVisibility(View.GONE);
		viewHolder.tv_moduleName.setText(deskTops.get(position).getName());

		// Every module_id must parse as an int and have an entry in mapSet, because a missing key
		// returns null and unboxing it throws.
		if(mapSet.get(Integer.parseInt(deskTops.get(position).module_id))){
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_on);
		}else{
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_off);
		}
		viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitchClick.onClick(position, deskTops.get(position));
			}
		});
		// 类型10为分组
		if(deskTops.get(position).type==10){
			// Type 10 rows show both the group header and the module row. The group icon is loaded
			// from picurl, or falls back to the first_selected drawable when picurl is null.
			viewHolder.rl_group.setVisibility(View.VISIBLE);
			viewHolder.rl_module.setVisibility(View.VISIBLE);

			viewHolder.tv_groupName.setText(deskTops.get(position).getGroup_name());
			if(deskTops.get(position).picurl!=null){
				ImageUtils.loadPathIcon("FragmentSlidingDeskTop", "/"+deskTops.get(position).picurl, viewHolder.iv_groupIcon, -1);
			}else{
				viewHolder.iv_groupIcon.setBackgroundResource(R.drawable.first_selected);
			}

		}else{
			viewHolder.rl_group.setVisibility(View.GONE);
			viewHolder.rl_module.setVisibility(View.VISIBLE);

		}
		
		return convertview;
	}
	
	 
 
	 
	private class ViewHolder
	{
		RelativeLayout rl_group, rl_module;
		TextView tv_groupName;
	 
		ImageView iv_groupIcon;

		ImageView iv_switch;
		TextView tv_moduleName;
	}

	public interface OnSwitchClickListener{
		void onClick(int position,Desktop desktop);
	}
}
