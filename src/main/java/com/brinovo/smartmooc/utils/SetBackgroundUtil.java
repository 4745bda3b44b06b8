package com.brinovo.smartmooc.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brinovo.smartmooc.R;

/**
 * Applies the college theme to title bars and picks lesson type icons.
 */
public class SetBackgroundUtil {

	/**
	 * Theme names as the server sends them ("蓝色主题" blue, "绿色主题" green; "blue"/"green" are
	 * accepted too). Any other value, null included, gives the green bar, as
	 * ChooseDownLoadFilesActivity.setBg does.
	 */
	public static void setBg(Context context, View view, String theme) {
		if (view == null) {
			return;
		}
		boolean blue = "蓝色主题".equals(theme) || "blue".equalsIgnoreCase(theme);
		view.setBackgroundResource(blue ? R.drawable.actionbar_blue_bg : R.drawable.actionbar_green_bg);
	}

	/**
	 * Icon of a lesson type, the same as the course catalogue shows: audio, video, text and
	 * document, web, anything else.
	 */
	public static void setImageViewBg(Context context, ImageView view, String type) {
		int res;
		if ("audio".equals(type)) {
			res = R.drawable.catalog_voice;
		} else if ("video".equals(type)) {
			res = R.drawable.catalog_video;
		} else if ("text".equals(type) || "document".equals(type)) {
			res = R.drawable.catalog_document;
		} else if ("web".equals(type)) {
			res = R.drawable.catalog_web;
		} else {
			res = R.drawable.catalog_other;
		}
		view.setImageResource(res);
	}
}
