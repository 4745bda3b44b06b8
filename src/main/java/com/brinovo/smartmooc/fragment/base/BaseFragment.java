package com.brinovo.smartmooc.fragment.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.brinovo.smartmooc.utils.SToast;

/**
 * Fragment with a main-thread handler: messages sent with send*UiMessage (from any thread) reach
 * handleUiMessage on the main thread while the fragment is attached to an activity. Pending
 * messages are dropped in onDestroy.
 */
public class BaseFragment extends Fragment {

	protected Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() != null) {
				handleUiMessage(msg);
			}
		}
	};

	protected void handleUiMessage(Message msg) {
	}

	protected void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	protected void sendEmptyUiMessage(int what) {
		mUiHandler.sendEmptyMessage(what);
	}

	protected void sendEmptyUiMessageDelayed(int what, long delayMillis) {
		mUiHandler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected void showToast(final String text) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mUiHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(text);
				}
			});
			return;
		}
		if (getActivity() != null) {
			SToast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int resId) {
		if (getActivity() != null) {
			showToast(getActivity().getString(resId));
		}
	}

	/** Hook to stop running work (a cancelled refresh or load); does nothing here. */
	protected void cancelTask() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mUiHandler.removeCallbacksAndMessages(null);
	}
}
