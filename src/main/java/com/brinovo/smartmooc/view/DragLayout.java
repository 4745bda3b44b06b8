package com.brinovo.smartmooc.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side drawer: the first child is the menu, the last child the main content. Opening slides the
 * main content right by three quarters of the width and uncovers the menu. A swipe right opens,
 * a swipe left or a tap on the main content closes.
 * Slip type 0 and 1: a swipe right anywhere opens the drawer, unless a child asked not to be
 * intercepted (HackyViewPager / PagerSlidingTabStrip not on their first page); slip type 2 (set by
 * MainActivity, or by Tabs off its first tab): the drawer opens only through open().
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private DragListener mListener;
	private int mSlipType;
	private int mRange;
	private int mMainLeft;
	private int mStartLeft;
	private boolean mOpen;
	private boolean mDragging;
	private float mDownX, mDownY;
	private int mTouchSlop;
	private ValueAnimator mAnimator;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDragListener(DragListener listener) {
		mListener = listener;
	}

	/** 0 = free drag, 1 = free drag (first page of a pager), 2 = no drag to open. */
	public void setSlipType(int type) {
		mSlipType = type;
	}

	public void open() {
		animateTo(true);
	}

	public void close() {
		animateTo(false);
	}

	private View main() {
		return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
	}

	private View menu() {
		return getChildCount() < 2 ? null : getChildAt(0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mRange = w / 4 * 3;
		setMainLeft(mOpen ? mRange : 0);
	}

	private void setMainLeft(int left) {
		mMainLeft = left;
		View main = main();
		View menu = menu();
		float percent = mRange == 0 ? (mOpen ? 1f : 0f) : (float) left / mRange;
		if (main != null) {
			main.setTranslationX(left);
		}
		if (menu != null) {
			menu.setVisibility(percent > 0 ? View.VISIBLE : View.INVISIBLE);
			menu.setTranslationX(-(1 - percent) * mRange / 3);
		}
		if (mListener != null) {
			mListener.onDrag(percent);
		}
	}

	private void animateTo(final boolean open) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final int target = open ? mRange : 0;
		if (mRange == 0 || target == mMainLeft) {
			// Not laid out yet (or already there): the state changes at once; onSizeChanged places
			// the views.
			finishAt(open);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mMainLeft, target);
		mAnimator.setDuration(250L * Math.abs(target - mMainLeft) / mRange + 1);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setMainLeft((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled run stops short of its target and reports nothing.
				if (mMainLeft == target) {
					finishAt(open);
				}
			}
		});
		mAnimator.start();
	}

	private void finishAt(boolean open) {
		boolean changed = open != mOpen;
		mOpen = open;
		setMainLeft(open ? mRange : 0);
		if (changed && mListener != null) {
			if (open) {
				mListener.onOpen();
			} else {
				mListener.onClose();
			}
		}
	}

	private boolean canStartDrag(float dx, float dy) {
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		return mOpen ? dx < 0 : (dx > 0 && mSlipType != 2);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// While open, a touch on the uncovered main content belongs to the drawer.
			return mOpen && ev.getX() >= mMainLeft;
		case MotionEvent.ACTION_MOVE:
			if (canStartDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
				startDrag(ev.getX());
			}
			return mDragging;
		default:
			return mDragging;
		}
	}

	private void startDrag(float x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mDragging = true;
		mDownX = x;
		mStartLeft = mMainLeft;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(x - mDownX, ev.getY() - mDownY)) {
				startDrag(x);
			}
			if (mDragging) {
				setMainLeft(Math.max(0, Math.min(mRange, (int) (mStartLeft + x - mDownX))));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Easier to keep the state than to change it: a third of the way opens a closed
				// drawer, and an open one closes once dragged a third of the way back.
				boolean open = mOpen ? mMainLeft > mRange / 3 * 2 : mMainLeft > mRange / 3;
				animateTo(open);
			} else if (mOpen && ev.getActionMasked() == MotionEvent.ACTION_UP && x >= mMainLeft) {
				close();
			}
			return true;
		default:
			return true;
		}
	}
}
