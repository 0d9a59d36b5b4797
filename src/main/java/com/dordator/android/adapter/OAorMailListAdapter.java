/*
 * Binds Message records to rows showing a module icon, title, sender, company, date and an urgency
 * mark, with text colors marking read or unread. getView reuses rows through a ViewHolder stored
 * in the view tag. Each call sets the texts, colors and urgency background again, so none of these
 * carry over from a recycled row. The list is read directly on every call and can be swapped with
 * setList.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.Message;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Log;
import com.dordator.android.utility.Utils;

import java.util.List;

public class OAorMailListAdapter extends BaseAdapter {
	
	private List<Message> list;
	private Context context;
	public List<Message> getList() {
		return list;
	}

	public void setList(List<Message> list) {
		this.list = list;
	}

	public OAorMailListAdapter(List<Message> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_oaormail_item, null);
			holder.iv_icon = ((ImageView) convertView.findViewById(R.id.msg_icon));
			holder.tv_company = ((TextView)convertView.findViewById(R.id.msg_company));
			holder.tv_sender = ((TextView)convertView.findViewById(R.id.msg_sender));
			holder.tv_time = ((TextView)convertView.findViewById(R.id.msg_time));
			holder.tv_title = ((TextView)convertView.findViewById(R.id.msg_title));
			holder.iv_urgent = ((ImageView)convertView.findViewById(R.id.msg_urgent));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// The time text is the message date formatted by Utils.getDateString; push_time is only
		// written to the log.
		Message entity = list.get(position);
		holder.tv_time.setText(Utils.getDateString(entity.getMsg_Date()));
		Log.log("OAorMailListAdapter",entity.push_time);
		holder.tv_title.setText(entity.title);
		holder.tv_company.setText(entity.deptName);
		holder.tv_sender.setText(entity.allName);
		// For module ids 121 and 916, the department name just set is replaced by a fixed string
		// resource; other ids keep deptName.
		if(entity.biz_module_id == 121)
			holder.tv_company.setText(context.getString(R.string.text_company121));
		else if(entity.biz_module_id == 916)
			holder.tv_company.setText(context.getString(R.string.text_company916));

		// The icon path is built by prefixing a slash to moduleIcon, so "mail.png" becomes
		// "/mail.png".
		ImageUtils.loadPathIcon("OAorMailListActivity", "/"+entity.moduleIcon, holder.iv_icon, -1);
		
		// Read messages (is_read 1) turn all four texts to the hint color. Any other value shows
		// the title in black and the rest in textlight. Both branches set all four colors so a
		// recycled row loses its previous state.
		if (entity.is_read == 1) {
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.texthint));
			holder.tv_company.setTextColor(context.getResources().getColor(R.color.texthint));
			holder.tv_sender.setTextColor(context.getResources().getColor(R.color.texthint));
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.texthint));
		} else {
			holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_company.setTextColor(context.getResources().getColor(R.color.textlight));
			holder.tv_sender.setTextColor(context.getResources().getColor(R.color.textlight));
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.textlight));
		}
		// urgent_type 1 and 2 select the two urgency marks. Other values clear the background.
		if (entity.urgent_type == 1) {
			holder.iv_urgent.setBackgroundResource(R.drawable.urgent_a);
		} else if(entity.urgent_type == 2){
			holder.iv_urgent.setBackgroundResource(R.drawable.urgent_b);
		} else {
			holder.iv_urgent.setBackgroundResource(0);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		TextView tv_company;
		TextView tv_sender;
		TextView tv_time;
		ImageView iv_urgent;
	}
	
	
}
