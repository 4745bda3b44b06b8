// Small working replacement for xUtils 2's BitmapUtils, written from the app's calls: hands display() on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	/** Loads uri into an ImageView through the app's ImageLoader; does nothing if that is not initialised. */
	public <T extends View> void display(T container, String uri) {
		if (!(container instanceof ImageView) || uri == null) {
			return;
		}
		try {
			ImageLoader loader = ImageLoader.getInstance();
			if (loader.isInited()) {
				loader.displayImage(uri, (ImageView) container);
			}
		} catch (RuntimeException e) {
			Log.w("BitmapUtils", "display failed: " + uri, e);
		}
	}
}
