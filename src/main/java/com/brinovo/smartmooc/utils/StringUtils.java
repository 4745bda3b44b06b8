package com.brinovo.smartmooc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File-name and date text helpers.
 */
public class StringUtils {

	private static final String[] MEDIA_TYPES = { "mp4", "flv", "f4v", "3gp", "avi", "rm", "rmvb", "mkv",
			"mov", "wmv", "mpg", "mpeg", "m4v", "ts", "m3u8", "mp3", "wav", "aac", "m4a", "amr", "ogg", "wma" };

	/**
	 * Extension of a file name or URL, without the dot ("pdf" for "files/a/b.pdf?v=2"); "" when
	 * there is none.
	 */
	public static String getExtensionName(String uri) {
		String name = NetworkUtils.getFileNameFromUrl(uri);
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	/**
	 * True for extensions the local player plays (video and audio), case ignored.
	 */
	public static boolean checkVideoAudio(String ext) {
		if (ext == null) {
			return false;
		}
		for (String t : MEDIA_TYPES) {
			if (t.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Key of an office file: its file name without folders and extension. Uploaded files are
	 * named with a 13-digit millisecond time first ("1420070400000intro.pdf" gives
	 * "1420070400000intro"); ReadFileActivity drops those 13 characters.
	 */
	public static String getKeyName(String uri) {
		return STextUtils.getUrlName(uri);
	}

	/**
	 * Date part of a server time: "2015-01-01 10:00:00" (also with "T" or "/") gives
	 * "2015-01-01"; "/Date(1420070400000)/" is converted. Other text is returned as it is, null
	 * as "".
	 */
	public static String dateTime2date(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		String s = dateTime.trim();
		SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		if (s.startsWith("/Date(")) {
			try {
				String ms = s.substring(6, s.indexOf(')')).split("[+-]", 2)[0];
				return out.format(new Date(Long.parseLong(ms)));
			} catch (RuntimeException e) {
				return s;
			}
		}
		String norm = s.replace('/', '-').replace('T', ' ');
		try {
			return out.format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(norm));
		} catch (ParseException e) {
			return s;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" of a time in milliseconds.
	 */
	public static String getYearMonthDayHourMinuteSecond(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}
}
