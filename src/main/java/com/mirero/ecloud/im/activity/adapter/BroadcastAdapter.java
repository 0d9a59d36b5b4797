/*
 * Shows broadcasts as list rows of title, sender and send time, reusing rows through a holder kept
 * in the view tag. Each bind queries ChatDAO for the row's read flag to show or hide the unread
 * notice.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.R;
import com.mirero.ecloud.model.Broadcast;
import com.mirero.ecloud.store.ChatDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BroadcastAdapter extends ArrayAdapter<Broadcast> {
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;

	public BroadcastAdapter(Context context, List<Broadcast> list) {
		super(context, 0, list);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.broadcast_item, null);
			holder = new BroadcastHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastHolder) convertView.getTag();
		}
		
		Broadcast broadcast = getItem(position);
		String readFlag = ChatDAO.getInstance().selectBraodCastReadFlag(broadcast.Id);
		//包含0即为未阅读
		if (readFlag.contains("0")) {
			holder.notice.setVisibility(View.VISIBLE);
		} else {
			holder.notice.setVisibility(View.GONE);
		}
		holder.title.setText(broadcast.Title);
		holder.sendUser.setText(broadcast.SendUser);
		
		// SendTime is in seconds. Casting to long before multiplying keeps a value such as
		// 1,700,000,000 seconds from overflowing int when it becomes milliseconds.
		long time = (long)broadcast.SendTime * 1000;
		holder.sendTime.setText(sdf.format(new Date(time)));
		
		return convertView;
	}
	
	/**
	 * Rebinding every row re-runs the read-flag query, so the notices follow reads recorded
	 * elsewhere.
	 */
	public void notifNotice() {
		notifyDataSetChanged();
	}
}
