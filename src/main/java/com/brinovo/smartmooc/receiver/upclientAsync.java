/*
 * Runs NoticeRemote.UserBind off the main thread to bind a user id to a push client id.
 */
package com.brinovo.smartmooc.receiver;

import android.content.Context;
import android.os.AsyncTask;

import com.brinovo.smartmooc.http.ResultDesc;
import com.brinovo.smartmooc.remote.NoticeRemote;

class upclientAsync extends AsyncTask<String, Void, ResultDesc> {
	private Context context;

	public upclientAsync(Context context) {
		this.context = context;
	}

	@Override
	protected ResultDesc doInBackground(String... params) {
		NoticeRemote remote = new NoticeRemote(context);
		// Parameter order is userId then cid, matching the execute call in NewvPushReceiver.
		String userId = params[0];
		String cid = params[1];
		return remote.UserBind(userId, cid);
	}

	@Override
	protected void onPostExecute(ResultDesc result) {
		result.isSuccess();
	}
}
