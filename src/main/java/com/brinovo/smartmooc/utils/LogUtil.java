package com.brinovo.smartmooc.utils;

import android.util.Log;

import com.brinovo.smartmooc.BuildConfig;

/**
 * android.util.Log, switched off when BuildConfig.DEBUG is false.
 */
public class LogUtil {

	public static boolean isDebug = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (isDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug) Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isDebug) Log.w(tag, String.valueOf(msg));
	}
}
