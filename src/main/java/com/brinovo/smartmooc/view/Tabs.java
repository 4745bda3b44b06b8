package com.brinovo.smartmooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.brinovo.smartmooc.R;

/**
 * Indicator strip under a row of tabs. The tab items are the children of the LinearLayout
 * R.id.tab_content found near this view (the callers wire their clicks); Tabs draws the indicator
 * under the selected one, follows the pager while it scrolls, and recolours the tab texts.
 */
public class Tabs extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mPosition;
	private float mOffset;
	private DragLayout mDragLayout;

	public Tabs(Context context) {
		this(context, null);
	}

	public Tabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFFFFFFF);
	}

	/**
	 * Selects a tab: its text and the indicator take selectedColorRes, the other tabs
	 * normalColorRes (both R.color ids).
	 */
	public void setSelectedTab(int index, int selectedColorRes, int normalColorRes) {
		int selected = getResources().getColor(selectedColorRes);
		int normal = getResources().getColor(normalColorRes);
		mPosition = index;
		mOffset = 0;
		mPaint.setColor(selected);
		ViewGroup content = findTabContent();
		if (content != null) {
			for (int i = 0; i < content.getChildCount(); i++) {
				setTextColor(content.getChildAt(i), i == index ? selected : normal);
			}
		}
		if (mDragLayout != null) {
			// The drawer may be dragged open only while the first tab shows.
			mDragLayout.setSlipType(index == 0 ? 1 : 2);
		}
		invalidate();
	}

	/** From ViewPager.OnPageChangeListener.onPageScrolled. */
	public void scrollTabIndicator(int position, float positionOffset) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	private static void setTextColor(View view, int color) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTextColor(group.getChildAt(i), color);
			}
		}
	}

	/** The nearest R.id.tab_content among the views around this one. */
	private ViewGroup findTabContent() {
		ViewParent parent = getParent();
		while (parent instanceof View) {
			View found = ((View) parent).findViewById(R.id.tab_content);
			if (found instanceof ViewGroup) {
				return (ViewGroup) found;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ViewGroup content = findTabContent();
		int count = content == null ? 0 : content.getChildCount();
		if (count == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / count;
		float left = (mPosition + mOffset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), mPaint);
	}
}
