package com.brinovo.smartmooc.httptask;

import android.content.Context;

import com.brinovo.smartmooc.db.impl.MyCourseDaoImpl;

/**
 * The user's favourite courses; request and parsing as in MyCourseTask.
 */
public class FavoritesTask extends MyCourseTask {

	public FavoritesTask(Context context) {
		super(context);
	}

	/** Returns null when the server cannot be reached. */
	public FavoritesResponse request(String url, String userUid, int pageSize, String createTime,
			String newvToken, int pageIndex) {
		return fetch(url + "/api/MStudy/GetFavorites", userUid, pageSize, createTime, newvToken, pageIndex,
				null, MyCourseDaoImpl.STATUS_FAVOR, new FavoritesResponse());
	}

	public static class FavoritesResponse extends MyCourseResponse {
		private static final long serialVersionUID = 1L;
	}
}
