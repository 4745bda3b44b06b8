/*
 * Lets the signed-in user write a private message of up to 300 characters to another user, chosen
 * by login name. setLayoutId prepares the progress dialog and reads an optional "student" extra,
 * which fills in and locks the recipient field. initData applies the college theme. Pressing send
 * checks the input, then runs two chained requests: CheckUserExists turns the name into an id
 * stored in toId, and on GETOK the handler calls sendPrivateMsg. Both request callbacks report
 * back only through mHandler message codes, and errorCode carries the failure text to the handler.
 */
package com.brinovo.smartmooc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.brinovo.smartmooc.entity.Student;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WritePirvateMsgActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "WritePirvateMsgActivity";

	private TextView private_title_et, private_fabiao_bt;
	private EditText private_input_et;
	private TextView private_nums_tv;
	/**
	 * Characters left before the 300-character limit; the text watcher recomputes it after each
	 * edit.
	 */
	private int overplusNum = 300;

	private Context mContext;

	private Student mStudent;
	private Intent lastIntent;
	private ProgressDialog dialog;
	
	/**
	 * Message codes for mHandler: GETOK and GETERROR come from the user lookup, SENDOK and
	 * SENDERROR from message creation.
	 */
	private final int GETOK = 200;
	private final int GETERROR = 404;
	
	private final int SENDOK = 201;
	private final int SENDERROR = 405;
	
	private UserInfo mUserInfo = null;
	
	/**
	 * Failure text set by a callback before it posts an error code; only SENDERROR shows it to the
	 * user.
	 */
	private String errorCode = "";
	private String collegeId;
	private String themeRes;
	/**
	 * The recipient's server key ("inkey") from the lookup; sendPrivateMsg reads it, so it must be
	 * set before GETOK is handled.
	 */
	private String toId = "";
	@Override
	protected int setLayoutId() {
		mContext = this;
		mUserInfo = AppContext.mUserInfo;
		
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);

		lastIntent = getIntent();
		if (lastIntent != null) {
			if (lastIntent.getSerializableExtra("student") != null) {
				mStudent = (Student) lastIntent.getSerializableExtra("student");
			}
		}
		return R.layout.activity_writeprivatemsg;
	}

	@Override
	protected void initView() {
		initActionBar(this);
		private_title_et = (TextView) findViewById(R.id.private_title_et);
		// When the screen opens for a given student, the recipient is fixed: the name is filled in
		// and the field can't take focus.
		if (mStudent != null) {
			private_title_et.setText(mStudent.getLoginName());
			private_title_et.setFocusable(false);
		}
		private_nums_tv = (TextView) findViewById(R.id.private_nums_tv);
		private_input_et = (EditText) findViewById(R.id.private_input_et);
		private_fabiao_bt = (TextView) findViewById(R.id.private_fabiao_bt);
		private_fabiao_bt.setOnClickListener(this);

		resultActTextWatcher mResultActText = new resultActTextWatcher();
		private_input_et.addTextChangedListener(mResultActText);
		
		private_title_et.requestFocus();
		private_title_et.setCursorVisible(true);

		// Bring up the soft keyboard shortly after the screen opens
		final Timer timer = new Timer();
		// Runs once: 1000 ms after setup the task toggles the keyboard, then cancels its own
		// timer.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected void initData() {
		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.writeprivateMsg));
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		// Looks up the cached college by id to get its background theme and theme resource;
		// themeRes is only stored here.
		CollegesInfo collegesInfo=new CollegesDaoImpl(this).findByCondition(new String[]{collegeId}, "college_id");
		String theme=collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		themeRes=collegesInfo.getThemeRes();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		// Checks run in order: empty recipient, empty content, then sending to oneself, with login
		// names compared ignoring case. Each failure stops with a message.
		case R.id.private_fabiao_bt:
			hideSoftInput(mContext);
			String sname = private_title_et.getText().toString().trim();
			String content = private_input_et.getText().toString().trim();
			if(sname == null || "".equals(sname)){
				Toast.makeText(mContext, getResources().getString(R.string.stunamecannotnull), Toast.LENGTH_SHORT).show();
				break;
			}
			if(content == null || "".equals(content)){
				Toast.makeText(mContext, getResources().getString(R.string.contentcanotnull), Toast.LENGTH_SHORT).show();
				break;
			}
			// With no signed-in user, no request is made and the click does nothing more.
			if(mUserInfo != null){
				if(sname.equalsIgnoreCase(mUserInfo.getLoginName())){
					Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.warning))
						.setMessage(
								getResources().getString(R.string.cannotsendtoself))
						.setNegativeButton(R.string.confirm1,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
					alertDialog.show();
					break;
				}
				CheckUserExists(sname);
			}
			break;
		}
	}
	/**
	 * Shows the progress dialog, which stays up through both requests until SENDOK, SENDERROR or
	 * GETERROR arrives. The token and name are URL-encoded with the platform's default charset.
	 */
	private void CheckUserExists(String userName) {
		dialog.show();
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		
		String token = "";
		if (mUserInfo != null) {
			token = mUserInfo.getNewvToken();
		}
		
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("userName", URLEncoder.encode(userName));
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/CheckUserExists?";
		APIClient.getInstance().get(API, mParams, checkUserExistsCallBack);
	}
	private RequestCallBack<String> checkUserExistsCallBack = new RequestCallBack<String>(){
		@Override
		public void onFailure(HttpException httpexception, String error) {
			errorCode = error;
			mHandler.sendEmptyMessage(GETERROR);
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> response) {
			// A JSON parse error is also reported as GETERROR, so every lookup failure shows the
			// same "user not found" message.
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				
				if (isSuccess) {
					JSONObject jsonData = jsonObject.getJSONObject("data");
					toId =jsonData.optString("inkey");
					mHandler.sendEmptyMessage(GETOK);
				}else {
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(GETERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(GETERROR);
			}
		}
	};
	/**
	 * Runs on the thread that created it, so the callbacks send their UI work through here. On
	 * GETOK the dialog stays open because sendPrivateMsg starts the second request right away.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETERROR:
				if(dialog != null&&dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(mContext, getResources().getString(R.string.usernotexit), Toast.LENGTH_SHORT).show();
				break;
			case GETOK:
				Toast.makeText(mContext, getResources().getString(R.string.submitOK), Toast.LENGTH_SHORT).show();
				sendPrivateMsg();
				break;
			case SENDOK:
				if(dialog != null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// On success the dialog is dismissed first, then the screen closes.
				WritePirvateMsgActivity.this.finish();
				break;
			case SENDERROR:
				if(dialog != null&&dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Sends the trimmed editor text as it stands at send time, along with the sender id, the token
	 * and the looked-up toId. If no user is present, empty strings are sent for the id and token.
	 */
	private void sendPrivateMsg() {
		String uID = "";
		String token="";
		if (mUserInfo != null) {
			uID = mUserInfo.getUid();
			token = mUserInfo.getNewvToken();
		}
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("newvToken", URLEncoder.encode(token));
		mParams.put("fromId", URLEncoder.encode(uID));
		mParams.put("toId", URLEncoder.encode(toId));
		mParams.put("con",
				URLEncoder.encode(private_input_et.getText().toString().trim()));
		String API = AppContext.SERVER_HOST + "/api/MStuCircle/CreateMessage?";
		APIClient.getInstance().get(API, mParams, sendPrivateMsgCallBack);
	}
	private RequestCallBack<String> sendPrivateMsgCallBack = new RequestCallBack<String>(){
	@Override
	public void onFailure(HttpException httpexception, String error) {
		errorCode = error;
		mHandler.sendEmptyMessage(SENDERROR);
	}
	
	@Override
	public void onSuccess(ResponseInfo<String> response) {
		try {
			JSONObject jsonObject = new JSONObject(response.result);
			boolean isSuccess = jsonObject.getBoolean("isSuccess");
			
			if (isSuccess) {
				mHandler.sendEmptyMessage(SENDOK);
			}else {
				String errorMsg = jsonObject.getString("errorMsg");
				errorCode = errorMsg;
				mHandler.sendEmptyMessage(SENDERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorCode = e.getMessage();
			mHandler.sendEmptyMessage(SENDERROR);
		}
	}
	};
	
	/**
	 * Updates the remaining-count label after every edit; temp holds the text from the latest
	 * onTextChanged. For example, 120 typed characters give overplusNum 180. Above 300 characters
	 * the label keeps its last value.
	 */
	class resultActTextWatcher implements TextWatcher {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			this.temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (temp.length() <= 300) {

				overplusNum = 300 - temp.length();

				private_nums_tv.setText(overplusNum
						+ getResources().getString(R.string.word));
			}
		}

	}

	/**
	 * The title bar's left button also comes here, so both ways out hide the keyboard before
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		hideSoftInput(mContext);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page name is TAG plus a fixed suffix; onPageEnd uses the same string so
		// the two calls pair up.
		MobclickAgent.onPageStart(TAG + "-私信页面");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-私信页面");
		MobclickAgent.onPause(this);
	}
}
