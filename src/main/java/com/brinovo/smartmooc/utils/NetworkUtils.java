package com.brinovo.smartmooc.utils;

import java.net.URLDecoder;

/**
 * URL helpers.
 */
public class NetworkUtils {

	/**
	 * The last path segment of the URL (query and fragment removed, %XX decoded), e.g.
	 * "http://h/files/a/intro%201.mp4?x=1" gives "intro 1.mp4". "" for null.
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		int cut = s.indexOf('?');
		if (cut >= 0) s = s.substring(0, cut);
		cut = s.indexOf('#');
		if (cut >= 0) s = s.substring(0, cut);
		s = s.substring(s.lastIndexOf('/') + 1);
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
