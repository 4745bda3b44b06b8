package com.brinovo.smartmooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text animated by utils.Shimmer (which sets a moving gradient on its paint).
 */
public class ShimmerTextView extends TextView {

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
