/*
 * Hands the pager views that already exist. instantiateItem attaches the view at the position and
 * uses that view itself as the page key, so isViewFromObject compares by identity. destroyItem
 * only detaches the view and leaves it in the list for reuse.
 */
package com.evdazo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows one ready-made view per pager page: the windows of Nav's five child activities.
 */
public class NavPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;

	public NavPagerAdapter(ArrayList<View> views) {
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
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
