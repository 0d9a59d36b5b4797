/*
 * Base holder for chat rows: keeps the row view and looks up the shared date TextView only on
 * first access.
 */
package com.mirero.ecloud.ec.activity.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.R;

public class ChatItemHolder {

	protected View view;
	
	private TextView tvChatDate;
	
	public ChatItemHolder(View view) {
		this.view = view;
	}
	
	public TextView getTvChatDate() {
		// Looked up once and cached; later calls reuse the field.
		if (tvChatDate == null) {
			tvChatDate = (TextView) view.findViewById(R.id.service_item_time_tv);
		}
		return tvChatDate;
	}
}
