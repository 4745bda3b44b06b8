// Stand-in for the Umeng share SDK (not available here): the share service the app calls.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareMedia(UMediaObject media);

	void openShare(Activity activity, boolean forceLogin);

	void dismissShareBoard();
}
