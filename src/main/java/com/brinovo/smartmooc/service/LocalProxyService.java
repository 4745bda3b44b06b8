package com.brinovo.smartmooc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.entity.DStatus;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SmartPlayer;

import java.net.URLEncoder;

public class LocalProxyService extends Service {
	private DStatus downLoadModel;
	private String TAG = LocalProxyService.class.getSimpleName();
	private String url = "";
	private String key = "";
	private String Uid = "";
	private Context mContext;
	private HttpHandler<String> httpHandler = null;
	private int retn = -1000;
	private String desc="";
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can receive a null intent, and then there is nothing to dispatch.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		if ("com.brinovo.smartmooc.service.LocalProxyService".equals(
				intent.getAction())) {
			int type = intent.getIntExtra("type", -1);
			// Type 3 pauses through the proxy, 5 passes "resume" and 6 passes null as the
			// DownLoadTask operation, and 4 only records url and key.
			switch (type) {
			case 3:
				url = intent.getStringExtra("url");
				key = intent.getStringExtra("key");
				smartMoocDControl(url, key, "pause");
				break;
			case 4:
				url = intent.getStringExtra("url");
				key = intent.getStringExtra("key");
				break;
			case 5:
				url = intent.getStringExtra("url");
				key = intent.getStringExtra("key");
				new DownLoadTask(url, key, "resume", mContext);
				break;
			case 6:
				url = intent.getStringExtra("url");
				key = intent.getStringExtra("key");
				new DownLoadTask(url, key, null, mContext);
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One callback is shared by every pause request, and both branches clear httpHandler so that
	 * it refers only to a request still in flight.
	 */
	private RequestCallBack<String> controlCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException exception, String msg) {
			httpHandler = null;
			LogUtil.w(TAG, "onFailure");
			stopSelf();
			LogUtil.e(TAG, "执行了 stopSelf（）");
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			httpHandler = null;
			String result = response.result;
		}
	};

	private void smartMoocDControl(String url, String key, String operation) {
		
		String API = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort()
				+ "/SmartMooc.DControl?" + "&url=" + URLEncoder.encode(url)
				+ "&key=" + URLEncoder.encode(key) + "&operation="
				+ URLEncoder.encode(operation);
		httpHandler = APIClient.getInstance().get(API, controlCallBack);
	}
}
