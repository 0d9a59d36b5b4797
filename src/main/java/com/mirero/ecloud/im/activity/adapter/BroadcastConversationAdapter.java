/*
 * Shows broadcast conversations as rows with subject, a relative send time, the last content and a
 * reply badge. getView formats the seconds timestamp with sdf, and formatTime then parses that
 * text back into parts to choose a today, yesterday or dated label. Both methods therefore rely on
 * the yyyy-MM-dd HH:mm layout. Image and voice content is drawn as an inline icon through
 * imageGetter.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.im.activity.adapter.holder.BroadcastConversationHolder;
import com.mirero.ecloud.model.BroadcastChatModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BroadcastConversationAdapter extends ArrayAdapter<BroadcastChatModel> {
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;
	
	public BroadcastConversationAdapter(Context context, ArrayList<BroadcastChatModel> list) {
		super(context, 0, list);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastConversationHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.broadcast_conversation_item, null);
			holder = new BroadcastConversationHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastConversationHolder) convertView.getTag();
		}
		
		BroadcastChatModel chatModel = getItem(position);
		holder.getContactName().setText(chatModel.getSubject());
		
		// Converts seconds to milliseconds, widening to long first so the product cannot overflow
		// int.
		long time = (long)chatModel.getSendTime() * 1000;
		String dateString = sdf.format(new Date(time));
		
		dateString = formatTime(dateString);
		holder.getTime().setText(dateString);
		
		// 1为图片，2为语音
		if (chatModel.getContentType() == 1) {
			// The drawable's resource id is placed in the img src. imageGetter parses it back
			// into an id.
			holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>", imageGetter, null));
		} else if (chatModel.getContentType() == 2) {
			holder.getContent().setText(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>", imageGetter, null));
		} else {
			holder.getContent().setText(chatModel.getContent());
		}
		
		// The badge shows replyCount and is hidden at zero or below.
		int count = chatModel.getReplyCount();
		if (count > 0) {
			holder.getUnReadCount().setText(String.valueOf(count));
			holder.getUnReadCount().setVisibility(View.VISIBLE);
		} else {
			holder.getUnReadCount().setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private String formatTime(String dataString) {
		// Text without both a dash and a space yields an empty label.
		if (dataString.indexOf("-") != -1 && dataString.indexOf(" ") != -1) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Today's fields are read before cal steps back one day, so cal then stands for
			// yesterday. Calendar rolls the month and year, so the first of a month is compared
			// against the last day of the month before.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			// Year, month and day are the texts before the first dash, between the two dashes, and
			// between the last dash and the space.
			int yearInt = Integer.valueOf(dataString.substring(0, dataString.indexOf("-")));
			int monthInt = Integer.valueOf(dataString.substring(dataString.indexOf("-") + 1,dataString.lastIndexOf("-")));
			int dayInt = Integer.valueOf(dataString.substring(dataString.lastIndexOf("-") + 1, dataString.indexOf(" ")));
			
			String time = dataString.substring(dataString.indexOf(" ") + 1);
			// The same day gives the today string plus HH:mm, and the day before gives yesterday
			// plus HH:mm. An earlier day this year drops the year, leaving MM-dd HH:mm; any other
			// year keeps the full text.
			if (year == yearInt && month == monthInt && day == dayInt) {
				return ECloudApp.i().getResources().getString(R.string.today) + time;
			} else if (cal.get(Calendar.YEAR) == yearInt && cal.get(Calendar.MONTH) + 1 == monthInt && cal.get(Calendar.DAY_OF_MONTH) == dayInt) {
				return ECloudApp.i().getResources().getString(R.string.yesterday) + time;
			} else {
				if (year == yearInt) {
					dataString = dataString.substring(dataString.indexOf("-") + 1);
				}
				return dataString;
			}
			
		}
		return "";
	}
	
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Each source is a drawable resource id written into the img tag by getView, so it
			// parses as an int. Bounds at the intrinsic size make Html draw the icon at its
			// natural size.
			int id = Integer.parseInt(source);
			Drawable d = getContext().getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};
}
