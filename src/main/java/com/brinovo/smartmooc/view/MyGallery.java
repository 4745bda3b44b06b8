package com.brinovo.smartmooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one image per fling and reports the image shown after each touch to a
 * PositionListener.
 */
public class MyGallery extends Gallery {

	public interface PositionListener {
		int currentPosition(int position);
	}

	private PositionListener mListener;
	private boolean mFlung;
	/** Image shown when the finger went down; a fling moves one step from it. */
	private int mDownPosition;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLitener(PositionListener listener) {
		mListener = listener;
	}

	/** Drops the listener; called when the screen goes away. */
	public void destroy() {
		mListener = null;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int target = mDownPosition + (velocityX < 0 ? 1 : -1);
		target = Math.max(0, Math.min(getCount() - 1, target));
		mFlung = true;
		mDownPosition = target;
		setSelection(target, true);
		report();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mFlung = false;
			mDownPosition = getSelectedItemPosition();
		}
		boolean handled = super.onTouchEvent(event);
		// A slow drag ends without a fling; the image it settled on is reported here.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && !mFlung) {
			report();
		}
		return handled;
	}

	private void report() {
		if (mListener != null && getCount() > 0) {
			mListener.currentPosition(getSelectedItemPosition());
		}
	}
}
