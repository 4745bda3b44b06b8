/*
 * Registers a new account from a username, password and optional invite code, on a screen styled
 * with the cached college's name, logo and background image. initView wires the views and the
 * show-password checkbox. initData loads the college record and lets the launching intent's extras
 * decide the invite row, and onStart applies the global invite setting when there are no extras. A
 * register tap is validated in onClick, the password is encoded, and register posts the form;
 * registerCallBack turns the reply into SENDOK or SENDERROR, and mHandler dismisses the spinner,
 * shows a toast and closes the screen on success.
 */
package com.brinovo.smartmooc.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Prefix for the analytics page names reported in onResume and onPause.
	 */
	private String TAG = "RegisterActivity";
	private Context mContext;
	private RelativeLayout register_bg_rl;
	private ImageView iv_register_back;
	private Button btn_register;
	private EditText et_register_username;
	private EditText et_register_password;
	/**
	 * Trimmed username from the last register tap; registerPsw is given the plain password only
	 * once every check has passed.
	 */
	private String registerName = "";
	private String registerPsw = "";
	private ProgressDialog dialog;
	private TextView tv_companyName;
	private CircleImageView mCompanyLogo;

	Pattern p;
	Matcher m;

	/**
	 * Message codes shared by registerCallBack and mHandler; errorCode holds the text the
	 * SENDERROR toast shows.
	 */
	private final int SENDOK = 201;
	private final int SENDERROR = 405;
	private String errorCode = "";

	private String collegeId;
	private String themeRes;
	private String collegesThemeRes;
	private CheckBox ck_register_isShowPsw;
	private EditText et_invite_code;
	private LinearLayout ll_invite_code;

	/**
	 * Reads the server's JSON reply: isSuccess true posts SENDOK, otherwise the errorMsg field
	 * becomes the toast text; an unparsable body or a transport failure reports the exception text
	 * or error string instead.
	 */
	private RequestCallBack<String> registerCallBack = new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException exception, String error) {
			errorCode = error;
			mHandler.sendEmptyMessage(SENDERROR);
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			try {
				JSONObject jsonObject = new JSONObject(response.result);
				boolean isSuccess = jsonObject.optBoolean("isSuccess");
				String errorMsg = jsonObject.optString("errorMsg");
				if (isSuccess) {
					mHandler.sendEmptyMessage(SENDOK);
				} else {
					mHandler.sendEmptyMessage(SENDERROR);
					errorCode = errorMsg;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = e.toString();
				mHandler.sendEmptyMessage(SENDERROR);
			}
		}

	};

	/**
	 * Built without a looper argument, so it handles messages on the thread that created the
	 * activity, and the dialog and toasts are touched there. A duration of 0 is
	 * Toast.LENGTH_SHORT.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDOK:

				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(
						mContext,
						getResources().getString(R.string.registerok), 0)
						.show();

				RegisterActivity.this.finish();
				break;
			case SENDERROR:
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}

				Toast.makeText(mContext, errorCode, 0).show();

				break;
			}
		};
	};

	@Override
	protected int setLayoutId() {
		// initView reads mContext for the ProgressDialog, so it must be set before initView runs.
		mContext = this;
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		register_bg_rl = (RelativeLayout) findViewById(R.id.register_bg_rl);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_password = (EditText) findViewById(R.id.et_register_password);

		iv_register_back = (ImageView) findViewById(R.id.iv_register_back);
		iv_register_back.setOnClickListener(this);

		ll_invite_code = (LinearLayout) findViewById(R.id.ll_invite_code);
		et_invite_code = (EditText) findViewById(R.id.et_invite_code);

		// The invite row's visibility is set here, can be replaced in initData by the
		// "hasInviteCode" extra, and without extras is set again in onStart.
		if (AppContext.sAllowInviteRight) {
			ll_invite_code.setVisibility(View.VISIBLE);
		} else {
			ll_invite_code.setVisibility(View.GONE);
		}

		// Spinner shown by register and dismissed only in mHandler; because it is cancelable, the
		// back key hides it while the request carries on.
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.dataloading));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);

		tv_companyName = (TextView) findViewById(R.id.tv_companyName);
		mCompanyLogo = (CircleImageView) findViewById(R.id.iv_companylogo);
		mCompanyLogo
				.setBorderColor(getResources().getColor(R.color.common_white));
		mCompanyLogo.setBorderWidth(4);

		ck_register_isShowPsw = (CheckBox) findViewById(R.id.ck_register_isShowPsw);
		ck_register_isShowPsw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// After the input type changes, both branches move the cursor back to the
						// end of the text.
						if (isChecked) {
							// 显示为普通表达形式
							et_register_password.setInputType(InputType.TYPE_CLASS_TEXT);
							Editable etable = et_register_password.getText();
							if (etable instanceof Spannable) {
								Spannable spanText = (Spannable) etable;
								Selection.setSelection(spanText,
										etable.length());
							}
						} else {
							// 显示为密文形式
							et_register_password.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable etable = et_register_password.getText();
							if (etable instanceof Spannable) {
								Spannable spanText = (Spannable) etable;
								Selection.setSelection(spanText,
										etable.length());
							}
						}

					}
				});
	}

	@Override
	protected void initData() {

		// The cached college id selects the local college row that supplies the name, logo and
		// theme image.
		collegeId = SmartMoocCache.getCacheCollegesInfo(this);

		CollegesDaoImpl colleagesDao = new CollegesDaoImpl(this);
		CollegesInfo collegesInfo = colleagesDao.findByCondition(
				new String[] { collegeId }, "college_id");

		if (collegesInfo != null) {
			tv_companyName.setText(collegesInfo.getName());
			loadUserImagView(collegesInfo.getLogo(), mCompanyLogo);
			collegesThemeRes = collegesInfo.getThemeRes();
		}

		// Only a non-empty theme resource is reduced by STextUtils.getUrlName to the folder name
		// under AppConst.dir_app; the background changes only when that folder holds 1.jpg.
		if (!TextUtils.isEmpty(collegesThemeRes)) {

			collegesThemeRes = STextUtils.getUrlName(collegesThemeRes);
		}
		File imagViewFile = new File(AppConst.dir_app + File.separator
				+ collegesThemeRes, 1 + ".jpg");

		if (null != imagViewFile && imagViewFile.exists()) {
			register_bg_rl.setBackgroundDrawable(Drawable
					.createFromPath(imagViewFile.getAbsolutePath()));
		}

		if (getIntent() != null && getIntent().getExtras() != null) {

			// Any extras bundle lets this flag decide the row; a missing key reads as false and
			// hides it.
			boolean hasInviteCode = getIntent().getExtras().getBoolean(
					"hasInviteCode");
			if (hasInviteCode) {
				ll_invite_code.setVisibility(View.VISIBLE);
			} else {
				ll_invite_code.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			finish();
			break;
		case R.id.iv_register_back:
			finish();
			break;
		// Checks run in order: empty name, empty password, name pattern, password length. The
		// first failure shows a notice dialog whose button only closes it, and nothing is sent.
		case R.id.btn_register:

			registerName = et_register_username.getText().toString().trim();
			String psw1 = et_register_password.getText().toString().trim();

			if ("".equals(registerName)) {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice))
						.setMessage(
								getResources().getString(
										R.string.registerNameCantbenull))
						.setPositiveButton(R.string.confirm1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();

			} else if ("".equals(psw1)) {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice))
						.setMessage(
								getResources().getString(
										R.string.registerpsw1cantbenull))
						.setPositiveButton(R.string.confirm1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();

			} else if (!checkRegisterName(registerName)) {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice))
						.setMessage(
								getResources().getString(
										R.string.registerNamenotmatch))
						.setPositiveButton(R.string.confirm1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();
			} else if (!checkRegisterPsw(psw1)) {
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.notice))
						.setMessage(
								getResources().getString(
										R.string.registerpsw1notmatch))
						.setPositiveButton(R.string.confirm1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).create();
				alertDialog.show();
			} else {
				registerPsw = psw1;
				String codePsw = STextUtils.AirEncode(registerPsw);
				String inviteCode = "";
				// The code is read only while its row is visible; a hidden row sends an empty
				// string.
				if (ll_invite_code.getVisibility() == View.VISIBLE) {
					inviteCode = et_invite_code.getText().toString().trim();
					// When invites are both allowed and required, an empty code shows a toast, and
					// the break leaves onClick without registering.
					if (AppContext.sAllowInviteRight
							&& AppContext.sRequiredCode
							&& TextUtils.isEmpty(inviteCode)) {
						SToast.makeText(RegisterActivity.this, "请填写邀请码",
								0).show();
						break;
					}
				}
				register(registerName, codePsw, inviteCode);
			}
			break;
		}
	}

	/**
	 * The whole name must match: 4 to 25 characters, each an ASCII letter, digit, underscore or a
	 * character from U+0391 to U+FFE5. For example "abc" fails on length and "ab_12" passes.
	 */
	private boolean checkRegisterName(String registerName) {
		String regex = "[A-Za-z0-9_\u0391-\uFFE5]{4,25}";
		p = Pattern.compile(regex);
		Matcher matcher = p.matcher(registerName);
		boolean flag = matcher.matches();
		return flag;
	}

	/**
	 * Accepts 5 to 20 characters of the already trimmed password, bounds included: "1234" fails
	 * and "12345" passes.
	 */
	private boolean checkRegisterPsw(String registerPsw) {
		if (registerPsw.length() >= 5 && registerPsw.length() <= 20) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the spinner first; only the callback's handler messages dismiss it. The password
	 * arrives already encoded by STextUtils.AirEncode, and each parameter is URL-encoded before
	 * the POST.
	 */
	private void register(String userName, String psw, String inviteCode) {
		dialog.show();
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("password", URLEncoder.encode(psw));
		mParams.put("userName", URLEncoder.encode(userName));
		mParams.put("inviteCode", URLEncoder.encode(inviteCode));
		String API = AppContext.SERVER_HOST + "/api/MUser/Register?";
		APIClient.getInstance().post(API, mParams, registerCallBack);
	}

	@Override
	protected void onStart() {
		// This runs on every start, so without extras the row follows AppContext.sAllowInviteRight
		// as it stands each time the screen comes back.
		super.onStart();
		if (getIntent() != null && getIntent().getExtras() != null) {
			return; // the caller's "hasInviteCode" extra, applied in initData, decides
		}
		if (AppContext.sAllowInviteRight) {
			ll_invite_code.setVisibility(View.VISIBLE);
		} else {
			ll_invite_code.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		// Paired with onPause so the analytics service sees when the register page starts and
		// ends.
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-注册页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-注册页面");
		MobclickAgent.onPause(this);
	}
}
