/*
 * Shows collected items as rows with a title, collection time, source and an optional icon, plus a
 * checkbox while select is true. Check states live in isSelected, keyed by row position and filled
 * with false by initDate, and getView reads them only in select mode. The list, the flag and the
 * map can each be replaced through setters.
 */
package com.dordator.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordator.android.DBmodel.MyCollectEntity;
import com.dordator.android.R;
import com.dordator.android.utility.ImageUtils;

import java.util.HashMap;
import java.util.List;

/**
 * @desc 收藏列表 适配器
 */
@SuppressLint("UseSparseArrays")
public class MyCollectAdapter extends BaseAdapter {

	private Context c;
	private List<MyCollectEntity> list;
	/**
	 * Boxed flag that getView unboxes, so it must not be null.
	 */
	private Boolean select;
	private HashMap<Integer, Boolean> isSelected;  

	public MyCollectAdapter(Context c, List<MyCollectEntity> list, Boolean select) {
		super();
		this.c = c;
		this.list = list;
		this.select = select;
		isSelected = new HashMap<Integer, Boolean>();  
		// 初始化数据  
		initDate();  
	}

	// 初始化isSelected的数据  
	public void initDate(){  
		// Resets every position to unchecked. The map is keyed by position, so it must be rebuilt
		// after the list changes: getView unboxes the stored value, and a missing key would throw.
		getIsSelected().clear();  
		for(int i=0; i<list.size(); i++) {  
			getIsSelected().put(i, false);  
		}  
	}  

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.item_collect, null);
			viewHolder.cBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.collect_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.collect_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.collect_time);
			viewHolder.source = (TextView) convertView.findViewById(R.id.collect_source);
			convertView.setTag(viewHolder);
		} else {   
			viewHolder = (ViewHolder) convertView.getTag();    
		}  
		viewHolder.source.setText(list.get(position).source);
		viewHolder.time.setText(list.get(position).collectionTime);
		viewHolder.title.setText(list.get(position).title);
		// The icon is loaded only for a non-null, non-empty imageName; otherwise the view is
		// removed with GONE.
		if(list.get(position).imageName != null && !list.get(position).imageName.equals("")){
			ImageUtils.loadPathIcon("MyCollectActivity", list.get(position).imageName, viewHolder.icon, -1);
			viewHolder.icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.icon.setVisibility(View.GONE);
		}
		
		// Both branches set the checkbox because rows are recycled. The checked value comes from
		// isSelected, not from the entity.
		if (select) {
			viewHolder.cBox.setVisibility(View.VISIBLE);
			viewHolder.cBox.setChecked(getIsSelected().get(position));
		}else {
			viewHolder.cBox.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<MyCollectEntity> getList() {
		return list;
	}

	public void setList(List<MyCollectEntity> list) {
		this.list = list;
	}

	public Boolean getSelect() {
		return select;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}


	public class ViewHolder {
		public CheckBox cBox;
		public TextView title;
		public ImageView icon;
		public TextView source;
		public TextView time;
	}
}
