/*
 * Lists desktop modules as rows holding a name and an on/off switch image, with the switch state
 * read from mapSet by module_id. getView reuses convertview and caches the two child views in a
 * ViewHolder tag. Switch taps go to the OnSwitchClickListener with the position and Desktop; the
 * adapter never changes mapSet itself.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Desktop;
import com.dordator.android.R;

import java.util.List;
import java.util.Map;

public class SlidingRightSettingAdapter extends BaseAdapter {
	public final String TAG = "SlidingRightSettingAdapter";
	private LayoutInflater mInflater;
	private List<Desktop> deskTops;
	public Map<Integer,Boolean> mapSet ;
	
	private OnSwitchClickListener onSwitchClick;
	public SlidingRightSettingAdapter(Context context,List<Desktop> desktops,Map<Integer,Boolean> mapSet,OnSwitchClickListener listener){
		this.deskTops = desktops;
		this.mapSet = mapSet;
		mInflater = LayoutInflater.from(context);
		onSwitchClick = listener;
	}

	@Override
	public int getCount() {

		return deskTops.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.layout_msg_setting_switch, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_switch = (ImageView) convertview.findViewById(R.id.msg_setting_switch);
			viewHolder.tv_moduleName = (TextView) convertview.findViewById(R.id.msg_setting_module);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		viewHolder.tv_moduleName.setText(deskTops.get(position).getName());
		// Every module_id must parse as an int and map to a non-null Boolean in mapSet; a missing
		// entry unboxes null and throws.
		if(mapSet.get(Integer.parseInt(deskTops.get(position).module_id))){
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_on);
		}else {
			viewHolder.iv_switch.setBackgroundResource(R.drawable.switch_off);
		}
		// A new listener is set on each bind, so a recycled switch reports the position and
		// Desktop it currently shows.
		viewHolder.iv_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitchClick.onClick(position, deskTops.get(position));
			}
		});
		return convertview;
	}

	private class ViewHolder {
		ImageView iv_switch;
		TextView tv_moduleName;
	}
	
	public interface OnSwitchClickListener{
		void onClick(int position, Desktop desktop);
	}

}
