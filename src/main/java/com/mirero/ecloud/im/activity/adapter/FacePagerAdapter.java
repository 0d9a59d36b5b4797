/*
 * Pages face panels that are already built; the view itself serves as each page's key, so
 * isViewFromObject compares by identity.
 */
package com.mirero.ecloud.im.activity.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情分页: 每页是一个已建好的视图
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// Attaches the existing view; destroyItem removes it again so that it has only one parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
