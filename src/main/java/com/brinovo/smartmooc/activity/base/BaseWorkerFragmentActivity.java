package com.brinovo.smartmooc.activity.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * Activity with two message handlers: mUiHandler on the main thread dispatches to
 * handleUiMessage, and a worker handler on its own HandlerThread dispatches to
 * handleBackgroundMessage, so slow work (network, database) stays off the main thread. The worker
 * exists from onCreate on and stops in onDestroy; UI messages are dropped from onDestroy on.
 */
public class BaseWorkerFragmentActivity extends FragmentActivity {

	protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Messages a timer or worker sends after onDestroy are dropped.
			if (!mDestroyed) {
				handleUiMessage(msg);
			}
		}
	};

	private HandlerThread mWorkerThread;

	private Handler mBackgroundHandler;

	private volatile boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBackgroundHandler();
	}

	/** The worker handler, started on first use; null once the activity is destroyed. */
	private synchronized Handler getBackgroundHandler() {
		if (mBackgroundHandler == null && !mDestroyed) {
			mWorkerThread = new HandlerThread(getClass().getSimpleName() + "-worker");
			mWorkerThread.start();
			mBackgroundHandler = new Handler(mWorkerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					handleBackgroundMessage(msg);
				}
			};
		}
		return mBackgroundHandler;
	}

	/** Runs on the main thread for every message sent with send*UiMessage. */
	protected void handleUiMessage(Message msg) {
	}

	/** Runs on the worker thread for every message sent with send*BackgroundMessage. */
	protected void handleBackgroundMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	protected void sendBackgroundMessage(Message msg) {
		Handler h = getBackgroundHandler();
		if (h != null) {
			h.sendMessage(msg);
		}
	}

	protected void sendEmptyBackgroundMessage(int what) {
		Handler h = getBackgroundHandler();
		if (h != null) {
			h.sendEmptyMessage(what);
		}
	}

	/**
	 * Hides the soft keyboard of this activity's window. context is only the caller's context;
	 * the window and focus always come from this activity.
	 */
	protected void hideSoftInput(Context context) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		View v = focus != null ? focus : getWindow().getDecorView();
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** Shows the soft keyboard for the focused view. */
	protected void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (imm != null && focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	/**
	 * Loads an avatar or logo into view, rounded, with person_icon while loading, for a null URL
	 * and on failure.
	 */
	protected void loadUserImagView(String url, final ImageView view) {
		ImageLoader.getInstance().displayImage(url, view, ImageLoaderPartner.getOptions(R.drawable.person_icon),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
						if (loadedImage != null) {
							view.setImageBitmap(ImageUtils.getRoundedCornerBitmap(loadedImage, 180));
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUiHandler.removeCallbacksAndMessages(null);
		synchronized (this) {
			mDestroyed = true;
			if (mWorkerThread != null) {
				mWorkerThread.quit();
				mWorkerThread = null;
				mBackgroundHandler = null;
			}
		}
	}
}
