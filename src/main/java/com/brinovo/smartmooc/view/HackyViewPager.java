package com.brinovo.smartmooc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException ("pointerIndex out of range") the support
 * ViewPager can throw on multi-touch, and that keeps the side drawer from taking its swipes while
 * it is not on its first page.
 */
public class HackyViewPager extends ViewPager {

	private DragLayout mDragLayout;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** On page 0 a swipe right opens this drawer; on other pages the pager keeps the swipe. */
	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragLayout != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& getCurrentItem() > 0) {
			mDragLayout.requestDisallowInterceptTouchEvent(true);
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
