/*
 * Builds the footer in code as a centered row of a small spinner and gray text, and keeps both in
 * step with one state value: the spinner is visible only while loading, and the text comes from
 * one of three string resources.
 */
package com.brinovo.smartmooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovo.smartmooc.R;

/**
 * List footer of LoadMoreExecuter: idle ("tap to load more"), loading, or no more data.
 */
public class LoadMoreView extends LinearLayout {

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;

	private int mState = STATE_IDLE;
	private ProgressBar mProgress;
	private TextView mText;

	public LoadMoreView(Context context) {
		this(context, null);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(mProgress);
		mText = new TextView(context);
		mText.setTextColor(0xFF888888);
		mText.setPadding(pad, 0, 0, 0);
		addView(mText);
		// Applies the idle state so the spinner is hidden and the tap text is shown from the
		// start.
		setState(STATE_IDLE);
	}

	public void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		// Any state other than loading or no-more shows the tap text, while isReady is true only
		// for exactly STATE_IDLE.
		mText.setText(state == STATE_LOADING ? R.string.loading
				: state == STATE_NO_MORE ? R.string.haveloadAll : R.string.click_to_load_more);
	}

	/** A load may start (idle state). */
	public boolean isReady() {
		return mState == STATE_IDLE;
	}
}
