/*
 * Lets the user post a new discussion issue, with a title and a body, for the course whose id
 * arrives in the intent extra courseId. setLayoutId prepares the progress dialog, the user and the
 * course id before returning the layout; initView wires the inputs and opens the keyboard after a
 * second; initData sets up the title bar and the college theme. The publish button checks both
 * fields. subMitIssues then sends a GET request whose callback stores any error text in errorCode
 * and signals mHandler, which closes the dialog and either finishes the screen or shows the error.
 */
package com.brinovo.smartmooc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitAIssuesActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = "SubmitAIssuesActivity";
	private Context mContext;
	
	private EditText newIssues_input_et;
	private EditText newIssues_title_et;
	private int overplusNum = 300;
	private TextView newIssues_nums_tv, newIssues_fabiao_bt;

	private Intent lastIntent;
	private String collegeId;
	private UserInfo mUserInfo = null;
	/**
	 * Shared between the request callback and mHandler: the callback writes the text before it
	 * sends GETERROR, and the handler shows it.
	 */
	private String errorCode = "";
	/**
	 * Local message codes for mHandler, not HTTP statuses read from the response.
	 */
	private final int GETOK = 200, GETERROR = 404;
	private ProgressDialog dialog;
	private String courseId = "";//传递的课程id

	@Override
	protected int setLayoutId() {

		// Besides returning the layout id, this method sets the context, user, dialog and course
		// id that later steps read.
		mContext = SubmitAIssuesActivity.this;
		mUserInfo = AppContext.mUserInfo;
		// 初始化进度框
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);

		lastIntent = getIntent();
		if (lastIntent != null) {
			courseId = lastIntent.getStringExtra("courseId");
		}
		return R.layout.activity_submitaissues;
	}

	@Override
	protected void initView() {
		initActionBar(this);

		newIssues_title_et = (EditText) findViewById(R.id.newIssues_title_et);
		newIssues_input_et = (EditText) findViewById(R.id.newIssues_input_et);
		newIssues_nums_tv = (TextView) findViewById(R.id.newIssues_nums_tv);
		newIssues_fabiao_bt = (TextView) findViewById(R.id.newIssues_fabiao_bt);
		newIssues_fabiao_bt.setOnClickListener(this);

		newIssues_title_et.requestFocus();
		newIssues_title_et.setCursorVisible(true);

		// show the soft keyboard after a short delay
		final Timer timer = new Timer();
		// Runs once on the Timer's own thread after 1000 ms. Cancelling the timer inside run lets
		// that thread end.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state, so a keyboard that is already showing
				// would be hidden.
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);

		mBtnLeft.setOnClickListener(this);

		mTitle.setText(getResources().getString(R.string.submitnewissues));
		// The college id comes from the cache, and its database row supplies the theme for the
		// background.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(SubmitAIssuesActivity.this, customView,
				theme);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			SubmitAIssuesActivity.this.finish();
			break;
		case R.id.newIssues_fabiao_bt:
			String title = newIssues_title_et.getText().toString().trim();
			String content = newIssues_input_et.getText().toString().trim();
			// Trimming first means a title or body made only of spaces counts as empty.
			if (title == null || "".equals(title)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.titlecannotnull),
						Toast.LENGTH_SHORT).show();
			} else if (content == null || "".equals(content)) {
				Toast.makeText(mContext,
						getResources().getString(R.string.contentcanotnull),
						Toast.LENGTH_SHORT).show();
			} else {
				subMitIssues(title, content);
			}
			break;
		}

	}

	private void subMitIssues(String title, String content) {
		// The dialog stays up until mHandler gets GETOK or GETERROR.
		dialog.show();
		String uID = "";
		String token = "";
		// Without a logged-in user, empty strings are sent for the uid and the token.
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}

		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("userUid", uID);
		// Every value except userUid is URL-encoded before it is added to the query.
		mParams.put("courseId", URLEncoder.encode(courseId));
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("title", URLEncoder.encode(title));
		mParams.put("content", URLEncoder.encode(content));
		String API = AppContext.SERVER_HOST
				+ "/api/MStuCircle/DiscussCourse?";
		// The result comes back through subMitIssuesCallBack, defined below.
		APIClient.getInstance().get(API, mParams, subMitIssuesCallBack);

	}

	private RequestCallBack<String> subMitIssuesCallBack = new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException httpException, String error) {
			// The error string from the HTTP layer becomes the toast text.
			errorCode = error;
			mHandler.sendEmptyMessage(GETERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				// Success comes from the JSON flag isSuccess, not from the HTTP status. A
				// JSONException is printed and sent as an error message.
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if (isSuccess) {
					mHandler.sendEmptyMessage(GETOK);
				} else {
					// A missing errorMsg key throws JSONException, which the catch below turns
					// into an error message.
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.getMessage();
				mHandler.sendEmptyMessage(GETERROR);
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and
	 * handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETOK:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mContext,
						getResources().getString(R.string.submitOK),
						Toast.LENGTH_SHORT).show();
				SubmitAIssuesActivity.this.finish();
				break;
			// The screen stays open after an error, keeping the typed text so the user can try
			// again.
			case GETERROR:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
