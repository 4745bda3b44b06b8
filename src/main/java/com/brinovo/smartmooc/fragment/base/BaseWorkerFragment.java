package com.brinovo.smartmooc.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * BaseFragment with a worker thread: messages sent with send*BackgroundMessage reach
 * handleBackgroundMessage on a HandlerThread of this fragment. The thread starts on first use
 * (messages may be sent from the constructor's caller, onCreateView or onActivityCreated) and
 * stops in onDestroy.
 */
public class BaseWorkerFragment extends BaseFragment {

	private HandlerThread mWorkerThread;

	private Handler mBackgroundHandler;

	private boolean mDestroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		synchronized (this) {
			mDestroyed = false;
		}
		super.onCreate(savedInstanceState);
	}

	/** The worker handler; null between onDestroy and a new onCreate. */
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

	/** Runs on the worker thread. */
	protected void handleBackgroundMessage(Message msg) {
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

	protected void sendEmptyBackgroundMessageDelayed(int what, long delayMillis) {
		Handler h = getBackgroundHandler();
		if (h != null) {
			h.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
