package com.dordator.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.LoginInfo;
import com.dordator.android.DBmodel.MessageSearchHistory;
import com.dordator.android.R;
import com.dordator.android.dbDao.MessageSearchHistoryDao;

import java.util.List;

/**
 * Recent message search keywords, each with a delete button that removes it from the list and
 * from the database. Rows use the same layout as the contact search history.
 */
public class MessageSearchHistoryAdapter extends BaseAdapter {

	/**
	 * The caller's list itself, so deleting a row also removes it from the caller's list.
	 */
	private List<MessageSearchHistory> list_history;
	private Context mContext;

	public MessageSearchHistoryAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Must be called before the adapter is attached.
	 */
	public void setHistoryData(List<MessageSearchHistory> histories) {
		list_history = histories;
	}

	@Override
	public int getCount() {
		return list_history == null ? 0 : list_history.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_contact_search_item_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String keyword = list_history.get(position).keyword;
		holder.tv_keyword.setText(keyword);
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_history.remove(position);
				notifyDataSetChanged();
				deleteSearchKeyWord(keyword);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_keyword;
		public ImageView iv_delete;

		public ViewHolder(View itemView) {
			tv_keyword = (TextView) itemView.findViewById(R.id.contact_search_history_keyword);
			iv_delete = (ImageView) itemView.findViewById(R.id.contact_search_history_delete);
		}
	}

	/**
	 * 删除最近搜索数据
	 */
	private void deleteSearchKeyWord(String keyWord) {
		int userId = LoginInfo.getCurrentUserID(mContext);
		new MessageSearchHistoryDao(mContext).deleteMessageSearchHistory(userId, keyWord);
	}
}
