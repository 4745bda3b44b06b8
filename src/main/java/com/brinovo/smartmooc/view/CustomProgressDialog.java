/*
 * Builds a title-less dialog entirely in code: a horizontal row holding a spinner and then the
 * message, padded by 20 density-independent pixels on every side.
 */
package com.brinovo.smartmooc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog: a spinner and a message. Never closed by a tap outside; cancelable decides
 * whether Back closes it.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message, boolean cancelable) {
		super(context);
		// Must come before setContentView; Android rejects window features requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		// 20dp in pixels, for example 40 on a density-2.0 screen.
		int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		text.setTextSize(16);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}
