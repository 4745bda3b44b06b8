/*
 * Uploads stored study records one at a time as a started service. A start intent carries the
 * records under "list", and onStartCommand sends the first one. Each request's callback then sends
 * the next, so requests never overlap. A successful upload deletes its record from AppContext.db,
 * while a failed one leaves it in place and moves on. The service stops itself once the index
 * passes the end of the list.
 */
package com.brinovo.smartmooc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.httptask.APIClient;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class BatchUpdateLearn extends Service {
	private String TAG = BatchUpdateLearn.class.getSimpleName();
	private List<UnUpdateData> mList = null;
	/**
	 * This is the position in mList of the record being uploaded, and only the callbacks advance
	 * it. A later start command that arrives while no upload is in flight replaces mList and resets
	 * this index.
	 */
	private int currentIndex = 0;
	/**
	 * True from the moment a request is sent until its callback runs; onStartCommand reads it to
	 * refuse a new list while a request is in flight.
	 */
	private boolean mUploading = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// A start that arrives during an upload is dropped, not queued, so its list is never
		// processed.
		if (mUploading) {
			return super.onStartCommand(intent, flags, startId);
		}
		mList = (List<UnUpdateData>) intent.getSerializableExtra("list");
		currentIndex = 0;
		if (mList != null && mList.size() != 0 && currentIndex >= 0 && currentIndex < mList.size()) {
			updateProgress(mList.get(currentIndex));
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	private RequestCallBack<String> updateCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			mUploading = false;
			// A failed record is skipped, not retried, and is not deleted from the database.
			currentIndex++;
			if (mList != null && mList.size() != 0 && currentIndex >= 0 && currentIndex < mList.size()) {
				updateProgress(mList.get(currentIndex));
			} else {
				stopSelf();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			String result = arg0.result;
			mUploading = false;
			
			try {
				// The record is deleted only after the server accepted it, and the index is read
				// before it is advanced.
				if (mList != null && mList.size() != 0 && currentIndex >= 0 && currentIndex < mList.size()) {
					UnUpdateData bean = mList.get(currentIndex);
					AppContext.db.delete(bean);
				}else{
					stopSelf();
				}
				
				currentIndex++;
				if (mList != null && mList.size() != 0 && currentIndex >= 0 && currentIndex < mList.size()) {
					updateProgress(mList.get(currentIndex));
				} else {
					stopSelf();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void updateProgress(UnUpdateData bean) {
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		try {
			mParams.put("courseId", URLEncoder.encode(bean.getCourseid(), "UTF-8"));
			mParams.put("lessonId", URLEncoder.encode(bean.getLessonid(), "UTF-8"));
			mParams.put("userUid", URLEncoder.encode(bean.getUid(), "UTF-8"));
			mParams.put("learnTime", bean.getLearnTime());
			mParams.put("startTime", URLEncoder.encode(bean.getStartTime(), "UTF-8"));
			mParams.put("batchId", URLEncoder.encode(bean.getBatchId(), "UTF-8"));			
			// The endpoint comes from each record's own colleage URI, so records in one list can
			// go to different servers.
			String API = bean.getColleageUri() + "/api/MStudy/SaveLessonRecord" + "?";
			mUploading = true;
			APIClient.getInstance().get(API, mParams, updateCallBack);
		} catch (Exception e) {
			// If encoding throws, for example on a null field, the flag is cleared and no request
			// is sent, so no callback moves on to the next record.
			mUploading = false;
			e.printStackTrace();
		}
	}

}
