/*
 * Lowercase strings that DownLoadTask matches, ignoring case, against the DStatus status value,
 * plus RESUME, which it compares with the requested operation.
 */
package com.brinovo.smartmooc.service;

public class LocalContants {
	public static final String DOWNLOADING = "downloading";
	public static final String FINISHED = "finished";
	public static final String FAILED = "failed";
	public static final String PAUSED = "paused";
	public static final String PAUSE = "pause";
	public static final String WAITING = "waiting";
	public static final String RESUME = "resume";
	public static final String CANCEL = "cancel";
}
