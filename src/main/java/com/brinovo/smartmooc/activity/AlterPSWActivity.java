/*
 * Lets the signed-in user change their password. onClick checks the typed fields against each
 * other and against the locally cached password, then posts the new password and user uid to the
 * server's ModifyPwd endpoint. alterPSWCallBack parses the reply and hands the outcome to mHandler
 * through errorCode and the two message codes. mHandler dismisses the progress dialog and shows a
 * toast. On success, inserIntoDB writes the new encoded password into the local user row, the
 * app-wide user object and the cache before the screen finishes.
 */
package com.brinovo.smartmooc.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.RandomUtils;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterPSWActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;

	private UserDaoImpl userDaoImpl;

	private UserInfo user;

	private EditText psw_old_et;

	private EditText psw_new1_et;

	private EditText psw_new2_et;

	private Button psw_submit_bt;

	private RelativeLayout alterpsw_viewBg;

	private Intent lastIntent;

	/**
	 * Replaced in initData by the launching intent's userUid extra; getStringExtra gives null when
	 * that extra is absent.
	 */
	private String uID = "";

	private String collegeId;
	
	protected Hashtable<String, Object> mParams;
	
	private String TAG = "AlterPSWActivity";
	protected String currentTimeMillis;
	protected String nonce;
	
	private ProgressDialog dialog;
	
	/**
	 * These are used only as Message.what codes between the callback and mHandler; they are not
	 * compared with HTTP status codes.
	 */
	private final int ALTEROK = 200;
	private final int ALTERERROR = 404;
	/**
	 * Written by the callback just before it posts ALTERERROR, so the handler shows the text from
	 * that failure.
	 */
	private String errorCode = "";

	@Override
	protected int setLayoutId() {
		mContext = this;
		return R.layout.activity_alterpsw;
	}

	@Override
	protected void initView() {
		// The dialog is shown on submit and dismissed by mHandler on either outcome; it can also
		// be cancelled with back.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(getString(R.string.notice));
		dialog.setMessage(getString(R.string.updateToServer));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		
		psw_old_et = (EditText) findViewById(R.id.psw_old_et);
		psw_new1_et = (EditText) findViewById(R.id.psw_new1_et);
		psw_new2_et = (EditText) findViewById(R.id.psw_new2_et);

		psw_submit_bt = (Button) findViewById(R.id.psw_submit_bt);
		psw_submit_bt.setOnClickListener(this);
		alterpsw_viewBg = (RelativeLayout) findViewById(R.id.alterpsw_viewBg);
		userDaoImpl = new UserDaoImpl(this);
		initActionBar(this);
	}

	@Override
	protected void initData() {

		mTitle.setVisibility(View.VISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(this);
		mTitle.setText(getResources().getString(R.string.alterpsw));
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(this).findByCondition(new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(this, customView, theme);
		// The uid comes only from the intent; nothing else in this class sets it.
		lastIntent = getIntent();
		if (lastIntent != null) {
			uID = lastIntent.getStringExtra("userUid");

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.psw_submit_bt:
			String psw_old = psw_old_et.getText().toString().trim();
			String newpsw1 = psw_new1_et.getText().toString().trim();
			String newpsw2 = psw_new2_et.getText().toString().trim();

			// The cached password is stored encoded, so it is decoded with STextUtils.AirDecode
			// before being compared with what the user typed.
			String tmpDecodeOldPsw = STextUtils.AirDecode(SmartMoocCache.getUserPswBy(mContext));
			// The checks run in order, and each failure toasts and breaks out of the switch, so no
			// request is sent. Example: old "abc" with both new fields "abc" passes the first five
			// checks and is stopped by the last.
			if ("".equals(psw_old)) {

				Toast.makeText(mContext, getResources().getString(R.string.oldpswisnull), Toast.LENGTH_SHORT).show();

				break;
			}
			if (!psw_old.equals(tmpDecodeOldPsw)) {

				Toast.makeText(mContext, getResources().getString(R.string.oldpswisError), Toast.LENGTH_SHORT).show();

				break;
			}
			if ("".equals(newpsw1)) {

				Toast.makeText(mContext, getResources().getString(R.string.newpswisnull), Toast.LENGTH_SHORT).show();

				break;
			}
			if ("".equals(newpsw2)) {

				Toast.makeText(mContext, getResources().getString(R.string.confirpsdcannotbenull), Toast.LENGTH_SHORT).show();

				break;
			}
			if (!newpsw1.equals(newpsw2)) {

				Toast.makeText(mContext, getResources().getString(R.string.newpswnotequal), Toast.LENGTH_SHORT).show();

				break;
			}
			if (newpsw1.equals(psw_old)) {

				Toast.makeText(mContext, getResources().getString(R.string.oldnotequal), Toast.LENGTH_SHORT).show();

				break;
			}
			// The dialog stays up until mHandler handles the callback's message.
			dialog.show();
			mParams = new Hashtable<String, Object>();
			
			currentTimeMillis = System.currentTimeMillis() + "";
			nonce = RandomUtils.getRandomNumber();
			// The one-argument URLEncoder.encode uses the platform default charset.
			mParams.put("pwd", URLEncoder.encode(newpsw1));
			mParams.put("userUid", URLEncoder.encode(uID));
			String API = AppContext.SERVER_HOST + "/api/MUser/ModifyPwd?";
			// The post is asynchronous; the result arrives later in alterPSWCallBack.
			APIClient.getInstance().post(API, mParams, alterPSWCallBack);
			
			break;

		default:
			break;
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so the
	 * dialog and toast calls run on that thread.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALTEROK:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(mContext, getResources().getString(R.string.alterpswok), Toast.LENGTH_SHORT).show();
									
				// Runs before finish because inserIntoDB still reads the new password from
				// psw_new1_et.
				inserIntoDB();
				finish();
				
				break;
			case ALTERERROR:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};

	private RequestCallBack<String> alterPSWCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String message) {
			
			// The HTTP failure message becomes the toast text.
			errorCode = message;
			mHandler.sendEmptyMessage(ALTERERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			
			JSONObject jsonObject;
			try {
				// The reply must be a JSON object with a boolean isSuccess and, when false, a
				// string errorMsg. A malformed body or a missing key throws JSONException, and the
				// exception text is then shown as the error.
				jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				
				if(isSuccess){
					mHandler.sendEmptyMessage(ALTEROK);
				}else{
					String errorMsg = jsonObject.getString("errorMsg");
					errorCode = errorMsg;
					mHandler.sendEmptyMessage(ALTERERROR);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.toString();
				mHandler.sendEmptyMessage(ALTERERROR);
			}
			

			
		}};
		
	/**
	 * Looks up the local user row by the cached college id and copies every column into fresh
	 * values. Only user_psw changes, set to the new password encoded with STextUtils.AirEncode.
	 * The row is then written back to tb_user keyed on college_id, and the result is published to
	 * AppContext.mUserInfo.
	 */
	private void inserIntoDB() {
		// 改本地密码
		user = userDaoImpl.findByCondition(new String[] { SmartMoocCache.getCacheCollegesInfo(this) }, "college_id");

		ContentValues values = new ContentValues();
		values.put("user_psw", STextUtils.AirEncode(psw_new1_et.getText().toString().trim()));
		values.put("user_uid", user.getUid());
		values.put("user_email", user.getEmail());
		values.put("user_loginname", user.getLoginName());
		values.put("user_newvtoken", user.getNewvToken());
		values.put("user_uname", user.getuName());
		values.put("user_avatar", user.getAvatar());
		values.put("user_sex", user.getSex());
		values.put("college_id", user.getCollegesId());

		
		// The user's college id is passed both as the lookup argument and as the update argument,
		// with college_id as the key column.
		userDaoImpl.insertOrUpdateBySelectionMore(new String[] { user.getCollegesId() }, "tb_user", new String[] { user.getCollegesId() }, values,
				"college_id");

		AppContext.mUserInfo = null;
		AppContext.mUserInfo = user;
		// user 是修改前读出的记录，缓存里存新密码
		SmartMoocCache.saveUserPsw(mContext, STextUtils.AirEncode(psw_new1_et.getText().toString().trim()));
	}

	/**
	 * 页面统计开始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the matching onPageEnd name in onPause.
		MobclickAgent.onPageStart(TAG+"-用户密码修改页面"); 
		MobclickAgent.onResume(this);
	}
	/**
	 * 页面统计结束
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-用户密码修改页面"); 
		MobclickAgent.onPause(this);
	}
}
