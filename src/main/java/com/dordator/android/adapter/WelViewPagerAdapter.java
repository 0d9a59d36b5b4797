/*
 * Feeds a JazzyViewPager from a fixed list of prebuilt page views. Each view is added when its
 * page is instantiated and registered with the pager under its position, so the pager can find it
 * again for removal. isViewFromObject also matches a page wrapped in an OutlineContainer by
 * comparing against the container's first child.
 */
package com.dordator.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dordator.android.activity.AdvertisementActivity;
import com.dordator.android.model.Advertisement;
import com.dordator.android.view.JazzyViewPager;
import com.dordator.android.view.OutlineContainer;

import java.util.ArrayList;
import java.util.List;

public class WelViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> views;
	private Context mContext;
	private List<Advertisement> ADlist;
	private JazzyViewPager jvp;

	public WelViewPagerAdapter(Context mContext, ArrayList<View> views, JazzyViewPager jvp) {
		this.views = views;
		this.jvp = jvp;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		if (view instanceof OutlineContainer) {
			return ((OutlineContainer) view).getChildAt(0) == obj;
		} else {
			return view == obj;
		}
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(jvp.findViewFromObject(position));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(views.get(position), 0);
		// Registering the view here is what lets destroyItem later ask jvp for the view at the
		// same position.
		jvp.setObjectForPosition(views.get(position), position);
		// Click handlers that open AdvertisementActivity are attached only when ADlist is set,
		// pairing each page with the Advertisement at the same index.
		if (ADlist != null) {
			final Advertisement advertisement = ADlist.get(position);
			views.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AdvertisementActivity.class);
					intent.putExtra("advertisement", advertisement);
					mContext.startActivity(intent);
				}

			});
		}

		return views.get(position);
	}
}
