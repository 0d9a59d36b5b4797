/*
 * Lists departments as rows showing each one's description. The row whose position equals the
 * shared GlobalPamas.click_position is highlighted.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordator.android.DBmodel.Dept;
import com.dordator.android.R;
import com.dordator.android.app.GlobalPamas;

import java.util.List;

public class ContactsSldingAdapter extends BaseAdapter {
	private List<Dept> allDepts;
	private Context mContext;
	LayoutInflater inflater;

	public ContactsSldingAdapter(List<Dept> allDepts,
			Context mContext) {
		super();
		this.allDepts = allDepts;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return allDepts.size();
	}

	@Override
	public Object getItem(int position) {
		return allDepts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored. The highlight is only
		// ever set here, so it cannot carry over onto another position's row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.contact__slding_item, null);
		LinearLayout ll_status = (LinearLayout) view
				.findViewById(R.id.ll_status);
		TextView tv = (TextView) view
				.findViewById(R.id.linkman_slding_bumen_textview);
		tv.setText(allDepts.get(position).descript);


		// Only the first row's label gets zero width and weight 5, with a 5 px left margin set on
		// the same params object.
		if (position == 0) {
			// 设置权重
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 5);

			tv.setLayoutParams(params);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) tv
					.getLayoutParams();
			params2.leftMargin = 5;
		}

		// click_position is read on each bind, so the list must be refreshed after it changes for
		// the highlight to move.
		if (GlobalPamas.click_position == position) {
			ll_status.setBackgroundResource(R.color.gainsboro);
		}

		return view;
	}

}
