/*
 * ViewPager whose swipe handling is off until setSlip(true) is called. While it is off, both touch
 * callbacks return false, so the pager neither intercepts touches from its children nor consumes
 * them, and swiping does not change pages.
 */
package com.evdazo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NavViewPager extends ViewPager {

	private boolean isSlip = false;

	public NavViewPager(Context context) {
		super(context);
	}

	public NavViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlip(boolean isSlip) {
		this.isSlip = isSlip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(this.isSlip)
			return super.onInterceptTouchEvent(ev);
		else
			return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(this.isSlip)
			return super.onTouchEvent(ev);
		else
			return false;
	}
}
