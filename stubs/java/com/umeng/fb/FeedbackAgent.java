// Stand-in for the Umeng feedback SDK (not available here): accepts the app's calls and does nothing (no feedback service).
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public boolean updateUserInfo() {
		return false;
	}
}
