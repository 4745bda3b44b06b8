/*
 * Handles push broadcasts: payload messages are parsed as JSON and dispatched, and a new client id
 * is bound to the current user in the background. A "news" message for the cached college raises a
 * notice notification. A "singlelogin" message for the current user raises a tip, either as a
 * notification or as an activity. The user and college are both resolved from the cached college
 * id through their DAOs.
 */
package com.brinovo.smartmooc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.NoticeDetailActivity;
import com.brinovo.smartmooc.activity.SingleLoginTipDialogActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.utils.NotificationUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import org.json.JSONException;
import org.json.JSONObject;

public class NewvPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Only actions 10001 (payload) and 10002 (client id) are handled; any other value is
		// ignored.
		switch (bundle.getInt("action")) {
		case 10001: // 获取透传（payload）数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				// 收到消息业务处理
				dispatchMsg(context, data);
			}
			break;
		case 10002:// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			String userId = getUserId(context);
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(cid)) {
				// Binding needs both a user id and a client id; with no cached college the user id
				// is empty and nothing is sent.
				new upclientAsync(context).execute(new String[] { userId, cid });
			}
			break;
		}
	}

	private void dispatchMsg(Context context, String data) {
		try {
			JSONObject json = new JSONObject(data);
			String type = json.optString("type", "");
			if ("news".equals(type)) {
				String uri = json.optString("siteDomain", "");
				// Notifies only when the message's siteDomain equals the URI of the locally cached
				// college and both are non-empty.
				if (!"".equals(uri) && !"".equals(getCollegeUri(context))
						&& uri.equals(getCollegeUri(context))) {
					String title = json.optString("title", "");
					String id = json.optString("nUid", "");
					String name = json.optString("name", "");
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("name", name);
					// Notification id 102 carries the notice id and name in the bundle for
					// NoticeDetailActivity.
					NotificationUtil
							.setNotification(
									context,
									102,
									title,
									context.getResources().getString(
											R.string.noticeMsg), bundle,
									NoticeDetailActivity.class);
				}

			} else if ("singlelogin".equals(type)) {
				// Single-login tips are shown only while the app runs and the message uid matches
				// the local user.
				if (CommonUtil.isAPPRunning(context)) {

					String userUid = json.optString("uid", "");
					if (getUserId(context).equals(userUid)) {
						if (CommonUtil.isApplicationBroughtToBackground(context)) {
							// 如果在后台，通过设置通知在状态栏显示
							NotificationUtil
									.setNotification(
											context,
											101,
											context.getResources().getString(
													R.string.tips),
											context.getResources().getString(
													R.string.singleLoginTip),
											SingleLoginTipDialogActivity.class);
						} else {
							// 如果在前台，直接跳出提示页面
							Intent i = new Intent(context,
									SingleLoginTipDialogActivity.class);
							// Required because the activity is started from a receiver context,
							// not from an activity.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}

					}
				}

			}
		} catch (JSONException e) {
			// Malformed JSON is only logged; the message is dropped.
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" if no college id is cached or no college row matches it.
	 */
	private String getCollegeUri(Context context) {
		String uri = "";
		String collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		if (!TextUtils.isEmpty(collegesId)) {
			CollegesDaoImpl dao = new CollegesDaoImpl(context);
			CollegesInfo collegesInfo = dao.findByCondition(
					new String[] { collegesId },
					"college_id");
			if (collegesInfo != null) {
				uri = collegesInfo.getUri();
			}
		}
		return uri;
	}

	/**
	 * Returns "" if no college id is cached or no user row exists for that college.
	 */
	private String getUserId(Context context) {
		String userId = "";
		String collegesId = SmartMoocCache.getCacheCollegesInfo(context);
		if (!TextUtils.isEmpty(collegesId)) {
			UserDaoImpl dao = new UserDaoImpl(context);
			UserInfo userInfo = dao.findByCondition(
					new String[] { collegesId }, "college_id");
			if (userInfo != null) {
				userId = userInfo.getUid();
			}
		}
		return userId;
	}
}
