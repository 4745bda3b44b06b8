package com.brinovo.smartmooc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's own dialogs: themed (R.style.DialogStyle from the subclasses) and 85% of the
 * screen wide.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Window window = getWindow();
		if (window != null) {
			window.setLayout(getContext().getResources().getDisplayMetrics().widthPixels * 85 / 100,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
