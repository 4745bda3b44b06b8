/*
 * A horizontal scroller that holds a LinearLayout of TextView tabs, which notifyDataSetChanged
 * rebuilds from the ViewPager's adapter. The pager listener stores the page position and offset in
 * mCurrentPosition and mCurrentOffset, scrolls the strip, and triggers a redraw. onDraw reads
 * those two fields to slide the indicator between neighbouring tabs. onPageSelected recolours the
 * tabs. No tabs appear until setViewPager is called, and notifyDataSetChanged has to be called
 * again after the adapter changes.
 */
package com.brinovo.smartmooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs, one per page of a ViewPager (titles from getPageTitle). A tap selects the
 * page; an indicator follows the pager; the selected tab is white, the others use the text colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private DragLayout mDragLayout;
	/**
	 * Colour of unselected tabs until setTextColorResource replaces it.
	 */
	private int mTextColor = 0xAAFFFFFF;
	private boolean mShouldExpand;
	private int mCurrentPosition;
	private float mCurrentOffset;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				// Keeps the selected tab in view, a little in from the left edge.
				smoothScrollTo(Math.max(0, tab.getLeft() + (int) (positionOffset * tab.getWidth())
						- (int) (52 * mDensity)), 0);
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// The colour follows getCurrentItem, not the scroll position.
			updateTabStyles();
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		setFillViewport(true);
		// As a ViewGroup this view would skip onDraw otherwise, and the indicator would never be
		// drawn.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		if (getBackground() == null) {
			// The blue default is used only when the layout sets no background.
			setBackgroundColor(0xFF2A8BD8);
		}
		mPaint.setColor(Color.WHITE);
		mTabsContainer = new LinearLayout(context);
		// With fillViewport the container is at least as wide as the strip, which lets the
		// weighted tabs share the full row.
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTextColorResource(int colorRes) {
		mTextColor = getResources().getColor(colorRes);
		updateTabStyles();
	}

	/** true: the tabs share the width equally. */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		notifyDataSetChanged();
	}

	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			// Detaches from the old pager so it no longer moves this strip.
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch; with no pager or adapter the count is 0 and the strip
		// stays empty.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (16 * mDensity);
		for (int i = 0; i < count; i++) {
			// A final copy for the click listener to capture.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(15);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 makes every tab an equal share.
			LinearLayout.LayoutParams lp = mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mTabsContainer.addView(tab, lp);
		}
		// The indicator restarts on the current page with no offset.
		mCurrentPosition = mPager == null ? 0 : mPager.getCurrentItem();
		mCurrentOffset = 0;
		updateTabStyles();
		invalidate();
	}

	private void updateTabStyles() {
		int selected = mPager == null ? 0 : mPager.getCurrentItem();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == selected ? Color.WHITE : mTextColor);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The strip spans the row it is given, also when declared wrap_content.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// On DOWN, if the strip can still scroll left or the pager is past its first page, the
		// DragLayout is asked not to intercept, so the swipe stays with the tabs or the pager.
		if (mDragLayout != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& (canScrollHorizontally(-1) || (mPager != null && mPager.getCurrentItem() > 0))) {
			mDragLayout.requestDisallowInterceptTouchEvent(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		if (next != null && mCurrentOffset > 0) {
			// Example: tab 0 spans 0..100, tab 1 spans 100..250, offset 0.4: left = 40 and right =
			// 100 + 60 = 160.
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		// A bar three dp tall along the bottom edge.
		canvas.drawRect(left, getHeight() - 3 * mDensity, right, getHeight(), mPaint);
	}
}
