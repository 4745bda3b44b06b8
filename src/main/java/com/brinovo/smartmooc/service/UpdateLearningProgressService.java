/*
 * Uploads one lesson-learning record per start intent to a college server's SaveLessonRecord
 * endpoint. onStartCommand copies the extras into fields, and updateProgress sends them.
 * updateProgress wraps updateCallBack so that the fields are reset to that request's values before
 * the callback reads them. On failure, a new record is saved to the UnUpdateData table unless it
 * came from there. On success, matching rows are deleted on a worker thread, and a Handler message
 * brings the stop decision back to the main thread.
 */
package com.brinovo.smartmooc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.entity.UnUpdateData;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.ThreadManager;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

public class UpdateLearningProgressService extends Service {
	String courseid = "";
	String lessonid = "";
	String Uid = "";
	int learnTime = 0;
	String startTime = "";
	String colleageUri = "";
	/**
	 * Set for a record replayed from the UnUpdateData table, so that a failed upload does not save
	 * it a second time.
	 */
	boolean isFromDB = false;
	/**
	 * When true, the service stops itself once this upload's outcome has been handled.
	 */
	private boolean isStop = false;

	@Override
	public IBinder onBind(Intent intent) {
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
		// Each start overwrites every field; a later start can change them while an earlier
		// request is still pending.
		courseid = intent.getStringExtra("courseid");
		lessonid = intent.getStringExtra("lessonid");
		Uid = intent.getStringExtra("Uid");
		learnTime = intent.getIntExtra("learnTime", 0);
		startTime = intent.getStringExtra("startTime");
		colleageUri = intent.getStringExtra("colleageUri");
		isFromDB = intent.getBooleanExtra("isFromDB", false);
		batchId = intent.getStringExtra("batchId");
		isStop = intent.getBooleanExtra("isStop", false);
		updateProgress();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private RequestCallBack<String> updateCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String msg) {
			// A replayed record is already stored, so failure only decides whether to stop.
			if(isFromDB) {
				if(isStop)
					stopSelf();
				return;
			}
			try {
				// Persists the unsent record so that it can be retried later with isFromDB set.
				UnUpdateData saveData = new UnUpdateData();
				saveData.setColleageUri(colleageUri);
				saveData.setCourseid(courseid);
				saveData.setLearnTime(learnTime);
				saveData.setLessonid(lessonid);
				saveData.setStartTime(startTime);
				saveData.setUid(Uid);
				saveData.setBatchId(batchId);
				AppContext.db.saveOrUpdate(saveData);
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(isStop)
				stopSelf();
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// myThread copies the fields when it is constructed, which is right after restore has
			// put back this request's values.
			ThreadManager.start(new myThread());
		}

	};
	private class myThread implements Runnable {
		private final String course = courseid, lesson = lessonid, uri = colleageUri;
		private final boolean stop = isStop;
		@Override
		public void run() {
			deleteData(course, lesson, uri);
			// arg1 carries the stop flag to the main thread, where uiHandler calls stopSelf.
			uiHandler.obtainMessage(0, stop ? 1 : 0, 0).sendToTarget();
		}
	}
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 1)
				stopSelf();
		}
	};
	
	private void deleteData(String courseid, String lessonid, String colleageUri) {
		try {
			// Rows are matched on the logged-in user's Uid from AppContext.mUserInfo, not the Uid
			// extra; with no logged-in user, nothing is deleted.
			if(AppContext.mUserInfo!=null) {
				List<UnUpdateData> upList = AppContext.db
						.findAll(Selector
								.from(UnUpdateData.class)
								.where("courseid", "=", courseid)
								.and("lessonid", "=", lessonid)
								.and("colleageUri", "=", colleageUri)
								.and("Uid", "=",
										AppContext.mUserInfo.getUid()));
				if(upList!=null && upList.size()!=0){
					for (int i = 0; i < upList.size(); i++) {
						UnUpdateData up = upList.get(i);
						if(up!=null)
							AppContext.db.delete(up);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String batchId;
	/**
	 * Builds the query parameters from the current fields and issues a GET whose callback
	 * delegates to updateCallBack.
	 */
	private void updateProgress() {
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		final String course = courseid, lesson = lessonid, user = Uid, start = startTime, uri = colleageUri,
				batch = batchId;
		final int time = learnTime;
		final boolean fromDb = isFromDB, stop = isStop;
		// Snapshot of this call's values. If a second start overwrites the fields before the first
		// response arrives, restore puts the first call's values back, so the saved or deleted
		// record matches the request that finished.
		final Runnable restore = new Runnable() {
			@Override
			public void run() {
				courseid = course; lessonid = lesson; Uid = user; startTime = start; colleageUri = uri;
				batchId = batch; learnTime = time; isFromDB = fromDb; isStop = stop;
			}
		};
		try {
			// URLEncoder.encode with a charset throws on a null extra; the outer catch then
			// swallows it, so no request is sent and nothing is saved.
			mParams.put("courseId", URLEncoder.encode(courseid, "UTF-8"));
			mParams.put("lessonId", URLEncoder.encode(lessonid, "UTF-8"));
			mParams.put("userUid", URLEncoder.encode(Uid, "UTF-8"));
			// learnTime is passed as an Integer, without encoding.
			mParams.put("learnTime", learnTime);
			mParams.put("startTime", URLEncoder.encode(startTime, "UTF-8"));
			mParams.put("batchId", URLEncoder.encode(batchId, "UTF-8"));
			String API = colleageUri + "/api/MStudy/SaveLessonRecord" + "?";
			APIClient.getInstance().get(API, mParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					restore.run();
					updateCallBack.onFailure(exception, msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					restore.run();
					updateCallBack.onSuccess(response);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
