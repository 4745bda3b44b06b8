package com.brinovo.smartmooc.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.entity.DStatus;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.GeorgeUtil;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SmartPlayer;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadTask {
	private String TAG = DownLoadTask.class.getSimpleName();
	private String mKey;
	private String mUrl;
	private Context mContext;
	/**
	 * Handler of the request in flight; each callback sets it back to null.
	 */
	private HttpHandler<String> httpHandler = null;
	private DStatus downLoadModel;
	private String mOperation;
	/**
	 * Holds the retn of the last Download or DControl reply, and stays -1000 until a reply is
	 * parsed.
	 */
	private int retn = -1000;
	private String desc = "";

	private DownLoadTask() {
	}

	public DownLoadTask(String url, String key, String operation,
			Context context) {
		this.mUrl = url;
		this.mKey = key;
		this.mContext = context;
		this.mOperation = operation;
		// The request is sent from the constructor, so creating an instance is what starts or
		// controls the download.
		smartMooc_Download(mUrl, mKey, operation);
	}

	// 通过本地播放服务发起下载，带operation时为下载控制
	private void smartMooc_Download(String url, String key, String operation) {
		String API = "";
		// A non-null operation, such as resume, makes this a control request for an existing key
		// instead of a new download.
		if(operation != null){
			API = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort()
					+ "/SmartMooc.DControl?&url=" + URLEncoder.encode(url)
					+ "&key=" + URLEncoder.encode(key)
					+ "&operation=" + URLEncoder.encode(operation);
			LogUtil.i(TAG, "API="+API); 
		}else{
			API = "http://127.0.0.1:" + SmartPlayer.getInstance().getPort()
					+ "/SmartMooc.Download?&url=" + URLEncoder.encode(url)
					+ "&key=" + URLEncoder.encode(key);
		}
		
		// downCallBack decides from the reply whether status polling follows.
		httpHandler = APIClient.getInstance().get(API, downCallBack);
	}

	private void smartMoocDStatus(String key) {
		String API = "http://127.0.0.1:"
				+ SmartPlayer.getInstance().getPort()
				+ "/SmartMooc.DStatus?&key=" + URLEncoder.encode(key);
		httpHandler = APIClient.getInstance().get(API, statusCallBack);
	}

	private RequestCallBack<String> downCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			httpHandler = null;
			LogUtil.w(TAG, "onFailure");
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			httpHandler = null;
			LogUtil.w(TAG, "onSuccess");
			String rev = arg0.result;
			LogUtil.i(TAG, "rev:" + rev);
			try {
				JSONObject json = new JSONObject(rev);
				// optInt returns 0 when "retn" is missing, so a reply without that key is treated
				// as success.
				retn = json.optInt("retn");
				desc = json.optString("desc");

				if (retn == 0) {

					// Only a new download or a resume leads to polling; any other operation ends
					// with this reply.
					if (mOperation == null) {
						smartMoocDStatus(mKey);
					} else if (LocalContants.RESUME.equals(mOperation)) {
						smartMoocDStatus(mKey);
					}
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged, and no polling starts.
				e.printStackTrace();
			}
		}

	};

	private RequestCallBack<String> statusCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			httpHandler = null;
			LogUtil.w(TAG, "onFailure");
		}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			httpHandler = null;
			LogUtil.w(TAG, "onSuccess");
			String rev = arg0.result;
			LogUtil.i(TAG, "rev:" + rev);

			try {
				JSONObject json = new JSONObject(rev);
				int tmpretn = json.optInt("retn");
				String tmpdesc = json.optString("desc");
				if (tmpretn == 0) {

					// If parsing gives null, no broadcast is sent and polling stops.
					downLoadModel = GeorgeUtil.paraseDStatusModel(rev);
					if (downLoadModel != null) {
						String status = downLoadModel.getdStatus();
						if (LocalContants.FINISHED.equalsIgnoreCase(status)) { // 下载完毕
							
							LogUtil.e(TAG, "下载完毕！文件大小为：" + downLoadModel.getFileSize());
							// Every broadcast uses this action, and receivers match the download
							// by the url extra. Type 1 means finished and carries total_size.
							Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
							finushIntent.putExtra("type", 1);
							
							long total = downLoadModel.getFileSize();
							
							finushIntent.putExtra("total_size",total);
							finushIntent.putExtra("url", mUrl);
							mContext.sendBroadcast(finushIntent);
							LogUtil.i(TAG, "下载完的url：" + mUrl);
							LogUtil.i(TAG, "TOTAL_SIZE：" + downLoadModel.getFileSize());
						} else if (LocalContants.FAILED.equalsIgnoreCase(status)) {
							Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
							finushIntent.putExtra("type", 9);
							finushIntent.putExtra("error_info", tmpdesc);
							finushIntent.putExtra("url", mUrl);
							mContext.sendBroadcast(finushIntent);
							LogUtil.e(TAG, "下载失败！失败原因为：" + tmpdesc);
						} else if(LocalContants.PAUSED.equalsIgnoreCase(status)){
							
							long totalsize =downLoadModel.getFileSize();
							// Negative sizes are clamped to 0, so a receiver never gets a negative
							// total or downloaded size.
							if(totalsize < 0){
								totalsize = 0;
							}
							
							long haveDownloadSize = downLoadModel.getdSize();
							
							if(haveDownloadSize < 0){
								haveDownloadSize = 0;
							}
							
							long processSpeed = totalsize - haveDownloadSize;

							Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
							finushIntent.putExtra("type", 3);
							// The string is the remaining bytes followed by "kb/s". For example,
							// total 5000 and downloaded 2000 give "3000kb/s".
							finushIntent.putExtra("process_speed", processSpeed+ "kb/s");
							finushIntent.putExtra("process_progress",(long)downLoadModel.getdPercent());
							finushIntent.putExtra("url", mUrl);
							finushIntent.putExtra("have_downloadSize",haveDownloadSize);
							finushIntent.putExtra("total_size", totalsize);
							mContext.sendBroadcast(finushIntent);
							// No further poll is scheduled, so polling ends in the paused state.
							LogUtil.w(TAG, "进入暂停状态！！！！");
						} else if(LocalContants.WAITING.equalsIgnoreCase(status)){
							
							// The Handler binds to the looper of the thread running this callback
							// and sends the next DStatus request one second later. The broadcast
							// below goes out immediately, before that poll.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									smartMoocDStatus(mKey);
								}
							}, 1000);
							
							
							long totalsize =downLoadModel.getFileSize();
							if(totalsize < 0){
								totalsize = 0;
							}
							
							long haveDownloadSize = downLoadModel.getdSize();
							
							if(haveDownloadSize < 0){
								haveDownloadSize = 0;
							}
							
							long processSpeed = totalsize - haveDownloadSize;

							Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
							// Type 10 marks waiting, and its extras match those of the paused
							// broadcast.
							finushIntent.putExtra("type", 10);
							finushIntent.putExtra("process_speed", processSpeed+ "kb/s");
							finushIntent.putExtra("process_progress",(long)downLoadModel.getdPercent());
							finushIntent.putExtra("url", mUrl);
							finushIntent.putExtra("have_downloadSize",haveDownloadSize);
							finushIntent.putExtra("total_size", totalsize);
							mContext.sendBroadcast(finushIntent);
							LogUtil.i(TAG, "下载的url：" + mUrl);
							LogUtil.i(TAG, "下载百分比："+ downLoadModel.getdPercent());
						} else {
							// Any other status, including downloading, keeps polling every second
							// and is broadcast as type 0.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									smartMoocDStatus(mKey);
								}
							}, 1000);
							
							
							long totalsize =downLoadModel.getFileSize();
							if(totalsize < 0){
								totalsize = 0;
							}
							
							long haveDownloadSize = downLoadModel.getdSize();
							
							if(haveDownloadSize < 0){
								haveDownloadSize = 0;
							}
							
							long processSpeed = totalsize - haveDownloadSize;

							Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
							finushIntent.putExtra("type", 0);
							finushIntent.putExtra("process_speed", processSpeed+ "kb/s");
							finushIntent.putExtra("process_progress",(long)downLoadModel.getdPercent());
							finushIntent.putExtra("url", mUrl);
							finushIntent.putExtra("have_downloadSize",haveDownloadSize);
							finushIntent.putExtra("total_size", totalsize);
							mContext.sendBroadcast(finushIntent);
							LogUtil.i(TAG, "下载的url：" + mUrl);
							LogUtil.i(TAG, "下载百分比："+ downLoadModel.getdPercent());
						}					
					}
				} else {
					// A nonzero retn in a status reply is reported as a type 9 failure with desc
					// as error_info, and polling stops.
					LogUtil.w(TAG, "desc:" + tmpdesc);
					Intent finushIntent = new Intent("com.brinovo.smartmooc.download.OffLineDetail_Activity");
					finushIntent.putExtra("type", 9);
					finushIntent.putExtra("error_info", tmpdesc);
					finushIntent.putExtra("url", mUrl);
					mContext.sendBroadcast(finushIntent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
}
