package com.brinovo.smartmooc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text that scrolls (marquee) when it is too long, without needing focus.
 */
public class MerryGoRoundView extends TextView {

	public MerryGoRoundView(Context context) {
		this(context, null);
	}

	public MerryGoRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// The marquee runs only for a focused TextView.
		return true;
	}
}
