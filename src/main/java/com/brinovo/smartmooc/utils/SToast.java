package com.brinovo.smartmooc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Single toast: a new text cancels the toast made before, so quick repeats do not queue up.
 * Call on the main thread; the caller shows the returned toast.
 */
public class SToast {

	private static Toast sToast;

	public static Toast makeText(Context context, CharSequence text, int duration) {
		if (sToast != null) {
			sToast.cancel();
		}
		sToast = Toast.makeText(context.getApplicationContext(), text, duration);
		return sToast;
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
