package com.brinovo.smartmooc.utils;

import android.net.TrafficStats;
import android.os.Process;

/**
 * Download rate of the app, for the player's buffering text.
 */
public class TrafficStatsUtil {

	private static long lastBytes = -1;
	private static long lastTime;

	/**
	 * Received bytes per second since the previous call, as "12KB/s" (or "1.2MB/s"). The first
	 * call, and devices without traffic statistics, give "0KB/s".
	 */
	public static synchronized String countCurRate() {
		long bytes = TrafficStats.getUidRxBytes(Process.myUid());
		if (bytes < 0) {
			bytes = TrafficStats.getTotalRxBytes();
		}
		long now = System.currentTimeMillis();
		long rate = 0;
		if (bytes >= 0 && lastBytes >= 0 && now > lastTime && bytes >= lastBytes) {
			rate = (bytes - lastBytes) * 1000 / (now - lastTime);
		}
		lastBytes = bytes;
		lastTime = now;
		if (rate >= 1024 * 1024) {
			return String.format("%.1fMB/s", rate / (1024f * 1024f));
		}
		return (rate / 1024) + "KB/s";
	}
}
