/*
 * Shows the logged-in user's recent search keywords as list rows, each with a delete icon. The
 * caller passes the list in through setHistoryData before the list is shown. Tapping a row's
 * delete icon removes that entry from the same list, refreshes the rows and deletes the matching
 * keyword record from the database for the current user.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.ContactHistory;
import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.R;
import com.dordator.android.dbDao.ContactHistoryDao;

import java.util.List;

/** 
 * @ClassName: ContactsHistoryAdapter 
 * @Description: 仅用于显示最近搜索记录
 */
public class ContactsHistoryAdapter extends BaseAdapter {
	/**
	 * Held by reference, so a removal made here also changes the caller's list. It must be set
	 * before getCount runs, since there is no empty default.
	 */
	private List<ContactHistory> list_history;
	private Context mContext;

	public ContactsHistoryAdapter(Context context) {
		mContext = context;

	}

	public void setHistoryData(List<ContactHistory> histories) {
		list_history = histories;
	}

	@Override
	public int getCount() {
		return list_history.size();
	}

	@Override
	public Object getItem(int position) {
		return list_history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,
			View convertView, ViewGroup parent) {
		ViewHolder clickHolder;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_contact_search_item_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_keyword.setText(list_history.get(position).keyword);

		// 删除单条
		clickHolder = holder;
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The in-memory entry is removed and the rows refreshed first. The keyword for the
				// database delete is then read back from this row's text view, which still shows
				// the removed entry's text.
				list_history.remove(position);
				notifyDataSetChanged();
				deleteSearchKeyWordContact(clickHolder.tv_keyword.getText()
						.toString());
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_keyword;
		public ImageView  iv_delete;

		public ViewHolder(View itemView) {
			tv_keyword = (TextView) itemView
					.findViewById(R.id.contact_search_history_keyword);
			iv_delete = (ImageView) itemView
					.findViewById(R.id.contact_search_history_delete);
		}
	}

	/**
	 * 删除最近搜索数据
	 */
	public void deleteSearchKeyWordContact(String keyWord) {
		// The delete is scoped by both the current user's id and the exact keyword text.
		int userId = LoginInfo.getCurrentUserID(mContext);
		ContactHistoryDao contactHistoryDao = new ContactHistoryDao(mContext);
		contactHistoryDao.deleteContactSearchHistory(userId, keyWord);
	}

}
