package com.mirero.ecloud.ec.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;
import com.mirero.ecloud.model.ChatModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlatformGroupAdapter extends ArrayAdapter<ChatModel> {

	private final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public PlatformGroupAdapter(Context context, List<ChatModel> groupList) {
		super(context, 0, groupList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatModel model = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.service_group_item, null);
			holder.tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
			holder.tvLastContent = (TextView) convertView.findViewById(R.id.tvLastContent);
			holder.tvChatTime = (TextView) convertView.findViewById(R.id.tvChatTime);
			holder.tvMsgUnread = (TextView) convertView.findViewById(R.id.tvMsgUnread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvGroupName.setText(model.getSubject());
		
		int contenttype = model.getContenttype();
		int chattime = model.getChattime();
		String content = model.getContent();
		int unRead = model.getUnReadCount();
		
		if (contenttype == 0) {
			holder.tvLastContent.setText(content);
		} else if (contenttype == 7) {
			holder.tvLastContent.setText(content);
		} else if (contenttype == 1) {	// 图片
			holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.chat_image_icon + "'/>", imageGetter01, null));
		} else if (contenttype == 2) {	// 音频
			holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.chat_talk_icon + "'/>", imageGetter01, null));
		} else if (contenttype == 4) {	// 附件
			holder.tvLastContent.setText(Html.fromHtml("<img src='" + R.drawable.attachment_icon + "'/>", imageGetter01, null));
		} else if (contenttype == 100) {
			holder.tvLastContent.setText(content);
		}
		if (chattime != 0) {
			long date = chattime * 1000L;
			String time = sdf.format(new Date(date));
			holder.tvChatTime.setText(formatTime(time));
		} else {
			holder.tvChatTime.setText("");
		}

		if (unRead > 0) {
			holder.tvMsgUnread.setVisibility(View.VISIBLE);
			holder.tvMsgUnread.setText(unRead+"");
		} else {
			holder.tvMsgUnread.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView tvGroupName;
		private TextView tvLastContent;
		private TextView tvMsgUnread;
		private TextView tvChatTime;
	}
	
	private final Html.ImageGetter imageGetter01 = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	        int id = Integer.parseInt(source);
	        Drawable d = getContext().getResources().getDrawable(id);
	        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
	        return d;
	    }
	};
	
	/**
	 * yyyy-MM-dd HH:mm
	 */
	private String formatTime(String time) {
		if (time.indexOf("-") == -1 || time.indexOf(" ") == -1) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		c.add(Calendar.DATE, -1);
		
		int timeYear = Integer.valueOf(time.substring(0, time.indexOf("-")));
		int timeMonth = Integer.valueOf(time.substring(time.indexOf("-") + 1, time.lastIndexOf("-")));
		int timeDate = Integer.valueOf(time.substring(time.lastIndexOf("-") + 1, time.indexOf(" ")));
		String dt = time.substring(time.indexOf(" ") + 1);
		
		if (year == timeYear && month == timeMonth && date == timeDate) {
			time = "今天  " + dt;
		} else if (c.get(Calendar.YEAR) == timeYear && c.get(Calendar.MONTH) + 1 == timeMonth && c.get(Calendar.DATE) == timeDate) {
			time = ECloudApp.i().getResources().getString(R.string.yesterday) + dt;
		} else if (year == timeYear) {
			time = time.substring(time.indexOf("-") + 1);
		}
		return time;
	}
}
