// Stand-in for the Umeng share SDK (not available here): a share service whose share board is a
// plain dialog showing the text to share and the WeChat targets; no WeChat is here, so a target
// only closes the board and nothing is sent.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMediaObject;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();
			private String content = "";
			private Dialog board;

			public SocializeConfig getConfig() {
				return config;
			}

			public void setShareMedia(UMediaObject media) {
				content = media.getShareContent();
			}

			public void openShare(Activity activity, boolean forceLogin) {
				board = new AlertDialog.Builder(activity).setTitle("分享到").setMessage(content)
						.setPositiveButton("微信好友", null).setNeutralButton("微信朋友圈", null)
						.setNegativeButton(android.R.string.cancel, null).show();
			}

			public void dismissShareBoard() {
				if (board != null && board.isShowing()) {
					board.dismiss();
				}
			}
		};
	}
}
