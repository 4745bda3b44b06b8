package com.brinovo.smartmooc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import com.brinovo.smartmooc.R;

import java.util.Formatter;
import java.util.List;

/**
 * Screen, process and formatting helpers.
 */
public class CommonUtil {

	/** Screen width in pixels. */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	private static ActivityManager.RunningAppProcessInfo ownProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
		if (list != null) {
			String pkg = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo info : list) {
				if (pkg.equals(info.processName)) {
					return info;
				}
			}
		}
		return null;
	}

	/** True while the app's process is listed as running. */
	public static boolean isAPPRunning(Context context) {
		return ownProcess(context) != null;
	}

	/** True when no screen of the app is in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager.RunningAppProcessInfo info = ownProcess(context);
		return info == null
				|| info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** Toast for a failed load (LoadMoreExecuter). */
	public static void showErrorToast(Context context, Exception e) {
		LogUtil.e("CommonUtil", "load failed: " + e);
		SToast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
	}

	/** "mm:ss", or "h:mm:ss" from one hour, of a time in milliseconds. */
	public static String stringForTime(int timeMs, StringBuilder formatBuilder, Formatter formatter) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		return formatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
