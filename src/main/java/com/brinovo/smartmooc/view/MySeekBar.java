/*
 * A vertical 0..100 slider: trackTouch turns the finger's Y into a value and onDraw turns the
 * value back into a thumb position, both using the same padded range inset by the thumb radius. A
 * listener hears the start of a drag, each changed value and the stop. setProgress changes the
 * value from code and only redraws.
 */
package com.brinovo.smartmooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar 0..100 (volume), dragged with the finger; 0 at the bottom.
 */
public class MySeekBar extends View {

	public interface OnMySeekBarChangeListener {
		void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(MySeekBar seekBar);

		void onStopTrackingTouch(MySeekBar seekBar);
	}

	private OnMySeekBarChangeListener mListener;
	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;

	public MySeekBar(Context context) {
		this(context, null);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setOnMySeekBarChangeListener(OnMySeekBarChangeListener listener) {
		mListener = listener;
	}

	/** Sets the bar (0..100) without calling onProgressChanged. */
	public void setProgress(int progress) {
		// Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	private float thumbRadius() {
		// Eight dp; it also insets both track ends so the whole thumb stays inside the view at 0
		// and 100.
		return 8 * mDensity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Defaults to 32 by 150 dp; resolveSize lets an exact or smaller parent spec win.
		setMeasuredDimension(resolveSize((int) (32 * mDensity), widthMeasureSpec),
				resolveSize((int) (150 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = thumbRadius();
		float cx = getWidth() / 2f;
		float top = getPaddingTop() + r;
		float bottom = getHeight() - getPaddingBottom() - r;
		// Example: top 20, bottom 220, progress 25 gives y = 220 - 200 * 25 / 100 = 170.
		float y = bottom - (bottom - top) * mProgress / 100f;
		mPaint.setStrokeWidth(3 * mDensity);
		mPaint.setColor(0x88FFFFFF);
		// The part above the thumb is drawn translucent white and the part below it blue.
		canvas.drawLine(cx, top, cx, y, mPaint);
		mPaint.setColor(0xFF33B5E5);
		canvas.drawLine(cx, y, cx, bottom, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, y, r, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps parents from intercepting the rest of the gesture once the finger lands
				// here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release point is applied first, so the stop callback sees the final value.
			trackTouch(event.getY());
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			return true;
		default:
			// Returning true for every action keeps the whole gesture on this view.
			return true;
		}
	}

	private void trackTouch(float y) {
		float r = thumbRadius();
		float top = getPaddingTop() + r;
		float bottom = getHeight() - getPaddingBottom() - r;
		// The inverse of onDraw's mapping: with top 20 and bottom 220, y = 70 gives round(150 *
		// 100 / 200) = 75. A view too short for the thumb yields 0.
		int progress = bottom <= top ? 0 : Math.round((bottom - y) * 100 / (bottom - top));
		progress = Math.max(0, Math.min(100, progress));
		// Only real changes redraw and notify, so moves inside one step stay silent.
		if (progress != mProgress) {
			mProgress = progress;
			invalidate();
			if (mListener != null) {
				mListener.onProgressChanged(this, progress, true);
			}
		}
	}
}
