/*
 * Feeds one page of a face grid. Each item is a drawable resource id, shown in a square ImageView
 * built in code instead of inflated.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 一页表情: 每格显示一个表情图片, 项是表情的图片资源 id
 */
public class FaceImageAdapter extends BaseAdapter {

	private Context context;

	private List<Integer> faces;

	public FaceImageAdapter(Context context, List<Integer> faces) {
		this.context = context;
		this.faces = faces;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids hold only while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// 36dp in pixels; at density 2.0 this is 72.
			int size = (int) (36 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on every call, because a recycled view still shows the face from its previous
		// position.
		imageView.setImageResource(faces.get(position));
		return imageView;
	}
}
