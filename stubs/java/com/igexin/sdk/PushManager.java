// Stand-in for the Getui push SDK (not available here): accepts the calls; no push service, so no client id.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	/** No push service is registered, so there is no client id to bind. */
	public String getClientid(Context context) {
		return null;
	}
}
