package com.brinovo.smartmooc;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's own Application, started as on a phone with its SD card mounted (Robolectric reports
 * it removed). The static state AppContext keeps is cleared, since each test is a fresh start.
 */
public class TestApp extends AppContext {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		db = null;
		mUserInfo = null;
		hasUpdateCategory = false;
		super.onCreate();
	}
}
