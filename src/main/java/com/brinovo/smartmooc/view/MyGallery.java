package com.brinovo.smartmooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Gallery;

/**
 * Gallery that moves at most one image per swipe and reports the image shown after each touch to
 * a PositionListener. When the finger lifts, the chosen image is put straight into place (no drag
 * or fling animation, so nothing is left running after the touch).
 */
public class MyGallery extends Gallery {

	public interface PositionListener {
		int currentPosition(int position);
	}

	private PositionListener mListener;
	/** Image shown when the finger went down; a swipe moves one step from it. */
	private int mDownPosition;
	private float mDownX;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setLitener(PositionListener listener) {
		mListener = listener;
	}

	/** Drops the listener; called when the screen goes away. */
	public void destroy() {
		mListener = null;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		if (action == MotionEvent.ACTION_DOWN) {
			mDownPosition = getSelectedItemPosition();
			mDownX = event.getX();
			return super.onTouchEvent(event);
		} else if (action == MotionEvent.ACTION_MOVE) {
			// The Gallery does not scroll under the finger: the step is taken when it lifts.
			if (Math.abs(event.getX() - mDownX) > mTouchSlop) {
				// Once the finger has moved, the Gallery's pending long press is dropped.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		} else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(event);
		}
		mVelocityTracker.computeCurrentVelocity(1000);
		float velocity = mVelocityTracker.getXVelocity();
		mVelocityTracker.clear();
		if (getCount() > 0) {
			float dx = event.getX() - mDownX;
			int target = mDownPosition;
			if (action == MotionEvent.ACTION_UP && (Math.abs(dx) > getWidth() / 8
					|| (Math.abs(dx) > mTouchSlop && Math.abs(velocity) > mMinFlingVelocity))) {
				target += dx < 0 ? 1 : -1;
			}
			target = Math.max(0, Math.min(getCount() - 1, target));
			// Lays the images out around the target at once.
			setSelection(target);
			onLayout(false, getLeft(), getTop(), getRight(), getBottom());
		}
		// The Gallery only sees the touch end (no tap, no fling of its own).
		MotionEvent cancel = MotionEvent.obtain(event);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (action == MotionEvent.ACTION_UP && mListener != null && getCount() > 0) {
			mListener.currentPosition(getSelectedItemPosition());
		}
		return true;
	}
}
