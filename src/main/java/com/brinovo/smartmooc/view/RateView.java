/*
 * Draws five stars, each a ten-point path rebuilt in its own cell during onDraw, filled amber when
 * its index is below mRate and grey otherwise.
 */
package com.brinovo.smartmooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five stars, the first rate (0..5) of them filled.
 */
public class RateView extends View {

	private static final int STARS = 5;
	private int mRate;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mStar = new Path();

	public RateView(Context context) {
		this(context, null);
	}

	public RateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRate(int rate) {
		// Clamped, so 7 becomes 5 and -1 becomes 0.
		mRate = Math.max(0, Math.min(STARS, rate));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (16 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The cell is the smaller of the height and a fifth of the width, so stars stay square
		// whichever side is short.
		float cell = Math.min(height, (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / STARS);
		float outer = cell * 0.45f;
		float cy = getPaddingTop() + height / 2f;
		for (int i = 0; i < STARS; i++) {
			float cx = getPaddingLeft() + cell * i + cell / 2f;
			mStar.reset();
			for (int p = 0; p < 10; p++) {
				// The ten vertices are 36 degrees apart, starting at the top (-90 degrees). Even
				// vertices sit on the outer radius and odd ones at 0.4 of it, which forms the
				// points.
				double angle = Math.PI / 5 * p - Math.PI / 2;
				float r = p % 2 == 0 ? outer : outer * 0.4f;
				float x = cx + (float) (r * Math.cos(angle));
				float y = cy + (float) (r * Math.sin(angle));
				if (p == 0) {
					mStar.moveTo(x, y);
				} else {
					mStar.lineTo(x, y);
				}
			}
			mStar.close();
			// Example: a rate of 3 fills stars 0, 1 and 2.
			mPaint.setColor(i < mRate ? 0xFFFFB400 : 0xFFDDDDDD);
			canvas.drawPath(mStar, mPaint);
		}
	}
}
