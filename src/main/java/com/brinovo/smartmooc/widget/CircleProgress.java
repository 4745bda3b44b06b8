/*
 * A ring with a grey track and a blue arc that grows clockwise from the top, with the integer
 * percentage centred inside. setMax and setProgress clamp their input and redraw.
 */
package com.brinovo.smartmooc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress, with the percentage in the middle.
 */
public class CircleProgress extends View {

	private int mMax = 100;
	private int mProgress;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private float mDensity;

	public CircleProgress(Context context) {
		this(context, null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public void setMax(int max) {
		// A floor of 1 keeps the divisions in onDraw from dividing by zero.
		mMax = Math.max(1, max);
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(mMax, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (80 * mDensity);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 6 * mDensity;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Inset by the stroke width so the ring stays inside the view.
		float radius = Math.min(cx, cy) - stroke;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(0xFF33B5E5);
		// Example: progress 30 of max 120 sweeps 90 degrees from the twelve o'clock start.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(radius / 2);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Integer division, so 30 of 120 shows 25%; the baseline is shifted by the ascent and
		// descent midpoint to centre the text vertically.
		canvas.drawText(mProgress * 100 / mMax + "%", cx,
				cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
	}
}
