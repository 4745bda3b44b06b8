// Stand-in for the Umeng share SDK (not available here): a share service that accepts the calls and shares nothing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();

			public SocializeConfig getConfig() {
				return config;
			}

			public void setShareMedia(UMediaObject media) {
			}

			public void openShare(Activity activity, boolean forceLogin) {
			}

			public void dismissShareBoard() {
			}
		};
	}
}
