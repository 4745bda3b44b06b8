/*
 * Shows a college-branded login screen and signs a user in against that college's server. On
 * create it reads the college id, theme, menu code and tab position from the launching intent. It
 * themes the background and fills the name and logo from the local college table. It also fires
 * two GET requests whose callbacks cache the allowed login ways and whether registration is
 * offered. Tapping login checks the fields, encodes the password and posts a message that
 * handleBackgroundMessage turns into a UserLoginHttpTask call; the outcome returns to
 * handleUiMessage as LOGINSUCESS, LOGINNODATA or LOGINFAILE. On success it caches and stores the
 * user, uploads the push client id, opens MainActivity and finishes.
 */
package com.brinovo.smartmooc.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppConst;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseWorkerFragmentActivity;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.db.impl.UserDaoImpl;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.httptask.UserLoginHttpTask;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.ImageUtils;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.view.CustomProgressDialog;
import com.brinovo.smartmooc.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseWorkerFragmentActivity implements
		View.OnClickListener {

	private EditText mLoginName; //登录名
	private EditText mLoginPassword; //登录密码
	private TextView tv_login_status; //登录状态
	private CircleImageView mCompanyLogo ;//公司logo
	private ImageLoader imgLoader ;//图片加载器
	private CustomProgressDialog progressDialog; //自定义的progressDialog,在网络加载的时候，显示对话框
	private ImageView miv_back;
	private TextView tv_companyName;//显示公司名称
	private Button mBtnLogin; //登录按钮
	private View view_bg; //背景框
	private View layout_linear;//布局
	/**
	 * UI message codes that handleBackgroundMessage sends and handleUiMessage switches on.
	 */
	private static final int START_LOGINING = -1; //开始登录
	private static final int LOGINSUCESS = 1; //登录成功
	private static final int LOGINNODATA = 2; //登录没有数据
	private static final int LOGINFAILE = 3; //登录失败
	protected DisplayImageOptions options;//显示图片选项
	private Context mContext; //活动的content
	private CollegesDaoImpl collegeDaoImpl; //学校学校dao
	private UserDaoImpl userDaoImpl; //用户dao
	/**
	 * Key for the local college lookup and for the user row stored after login; it comes from the
	 * "collegescid" intent extra.
	 */
	private String collegescid; //学校cid
	private RelativeLayout register_rl;   //注册layout
	private TextView register_tv;    //注册按钮
	private TextView tv_login_username;    //隐藏的username
	/**
	 * Server base URL from the college row, or null when no row matched; it is passed to the login
	 * request.
	 */
	private String serviceUrl;
	private int selectPosition;
	private String TAG = "LoginActivity";

	/**
	 * 获取login的设置, 
	 */
	private RequestCallBack<String> settingCallBack = new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String arg1) {
			
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				// The flag is cached only when the request succeeds. A true flag shows the
				// register row, and a false flag leaves the row as the layout set it. An
				// unsuccessful response hides the row; malformed JSON only prints the stack trace.
				if(isSuccess){
					boolean flag = jsonObject.getJSONObject("data").getJSONObject("inkey").getBoolean("allowRegist");
					//缓存
					SmartMoocCache.cacheIsNeedRegister(mContext, flag);
					if(flag){
						register_rl.setVisibility(View.VISIBLE);
					}
				}else{
					register_rl.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};
	
	private String loginWays; //用于登录方式
	String ChineseString =""; //登录的方式的字符串
	private String menuCode=""; //菜单代码
	
	private RequestCallBack<String> loginWayCallBack = new RequestCallBack<String>(){

		@Override
		public void onFailure(HttpException arg0, String msg) {
			LogUtil.e(TAG, "error:" + msg);
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			try {
				JSONObject jsonObject = new JSONObject(responseInfo.result);
				boolean isSuccess = jsonObject.getBoolean("isSuccess");
				if(isSuccess){
					JSONObject jsonInkey = jsonObject.getJSONObject("data").getJSONObject("inkey");
					// optString yields an empty string when "loginWays" is absent, so the split
					// below still runs.
					loginWays = jsonInkey.optString("loginWays");
					// The comma-separated codes are mapped through loginWayMap to display names
					// and rejoined with commas, with no trailing comma after the last one. For
					// example, "a,b" becomes name(a) + "," + name(b).
					String[] ways = loginWays.split(",");
					for(int i=0;i<ways.length;i++){
						String tmp = ways[i];
						if(i == ways.length-1){
							ChineseString = ChineseString +AppContext.getInstance().loginWayMap.get(tmp);
						}else{
							ChineseString = ChineseString + AppContext.getInstance().loginWayMap.get(tmp) + ",";
						}
					}
					//缓存
					if(!"".equals(loginWays)){
						SmartMoocCache.cacheSetLoginWaysSetting(mContext, loginWays);
						SmartMoocCache.cacheHaveGetLoginWaysSetting(mContext, true);
					}
				}else{
					// Clears only the field; the cached setting is left unchanged.
					loginWays = "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.collegeitem);
		// The layout must be set before initView looks up views. initData depends on the DAOs and
		// views that initView creates, so the three init calls must run in this order.
		setContentView(R.layout.activity_login);
		mContext = this;
		initView();
		initEvents();
		initData(); 
		
	}

	
	private void initView() {
		//初始化user数据库
		userDaoImpl = new UserDaoImpl(this);
		collegeDaoImpl = new CollegesDaoImpl(this);
		//cirCleImageView
		mCompanyLogo = (CircleImageView) findViewById(R.id.iv_companylogo);
		//设置默认边框色
		mCompanyLogo.setBorderColor(getResources().getColor(R.color.common_white));
		//边框宽度
		mCompanyLogo.setBorderWidth(4);
		//公司名字
		tv_companyName = (TextView) findViewById(R.id.tv_companyName);
		miv_back = (ImageView) findViewById(R.id.iv_back);
		//用户名
		mLoginName = (EditText) findViewById(R.id.et_login_username);
		//用户密码
		mLoginPassword = (EditText) findViewById(R.id.et_login_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		view_bg = findViewById(R.id.view_bg);
		layout_linear = findViewById(R.id.layout_linear);
		tv_login_status = (TextView) findViewById(R.id.tv_login_status);
		//获取theme
		String collegesTheme = getIntent().getStringExtra(
				"collegesthemeres");
		//获取学校id
		collegescid = getIntent().getStringExtra("collegescid");
		//获取menucode
		if(getIntent().getStringExtra("menu_code") != null){
			menuCode = getIntent().getStringExtra("menu_code");
		}
		
		// The key is read as spelled and defaults to 0; the value is only forwarded to
		// MainActivity after a successful login.
		selectPosition = getIntent().getIntExtra("swith_position",0);
		
		// The background image is expected at <app dir>/<theme extra>/1.jpg; when the file does
		// not exist the layout's own background stays.
		File imagViewFile = new File(AppConst.dir_app + File.separator
				+ collegesTheme, "1.jpg");
		//将登录界面的背景置为主题图片
		if (imagViewFile != null && imagViewFile.exists())
		{
			view_bg.setBackgroundDrawable(Drawable.createFromPath(imagViewFile
					.getAbsolutePath()));
			// 设置背景透明度
			view_bg.getBackground().setAlpha(125);
		}
		
		//注册
		register_tv = (TextView) findViewById(R.id.register_tv);
		// setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
		// turned back on after it.
		register_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register_tv.getPaint().setAntiAlias(true);
		//注册layout
		register_rl = (RelativeLayout) findViewById(R.id.register_rl);
		//隐藏用户名
		tv_login_username = (TextView) findViewById(R.id.tv_login_username);
		//获取登录的ways
		getSysLoginWay();
	}

	private void initEvents() {
		mBtnLogin.setOnClickListener(this);
		miv_back.setOnClickListener(this);
		layout_linear.setOnClickListener(this);
		register_tv.setOnClickListener(this);
		//username和login的监听
		mLoginName.addTextChangedListener(new TextWatcher(){

			// Holds the text seen in onTextChanged so afterTextChanged can test its length.
			private CharSequence temp;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The overlay label tv_login_username is visible only while the name field is
				// empty.
				if(temp.length()>0){
					tv_login_username.setVisibility(View.GONE);
				}else{
					tv_login_username.setVisibility(View.VISIBLE);
				}
			}
			
		});
		
	}

	
	private void initData(){
		// Looks up the college row whose college_id equals the intent's college id.
		CollegesInfo info = collegeDaoImpl.findByCondition(new String[]{collegescid}, "college_id");
		serviceUrl = info != null ? info.getUri() : null;
		if (info != null)
		{
			tv_companyName.setText(info.getName());
			//学校图片
			loadUserImagView(info.getLogo(), mCompanyLogo);
		}
		
		// Starts the registration-setting request; settingCallBack handles the reply.
		checkSetting();
	}
	

	@Override
	protected void loadUserImagView(String userAvatar, final ImageView mView)
	{
		imgLoader.displayImage(userAvatar, mView, options, new SimpleImageLoadingListener()
		{

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason)
			{
				super.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage)
			{
				if (loadedImage != null)
				{
					// On success the bitmap is rounded with radius 180 and replaces what the
					// loader displayed. Failures fall back to the default listener, which leaves
					// the placeholder from options.
					Bitmap bitmap_Corner = ImageUtils.getRoundedCornerBitmap(loadedImage,180);
					mView.setImageBitmap(bitmap_Corner);
				}
				super.onLoadingComplete(imageUri, view, loadedImage);
			}

		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_back:
			finish();
			break;
		//隐藏键盘
		case R.id.layout_linear:
			hideSoftInput(this);
			break;
		//登录
		case R.id.btn_login:
			String longiName = mLoginName.getText().toString().trim();
			String longiPwd = mLoginPassword.getText().toString().trim();
				// Both values are trimmed. The name is checked first, so an empty name shows only
				// the name prompt.
				if (TextUtils.isEmpty(longiName)){
					Toast.makeText(mContext, getResources().getString(R.string.input_login_name), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(longiPwd)){
					Toast.makeText(mContext, getResources().getString(R.string.input_login_password), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Message msgLogin = Message.obtain();
				// what 0 equals SENDlOGIN, the only case handleBackgroundMessage acts on. The
				// bundle carries the name and the AirEncode-encoded password.
				msgLogin.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("loginname", longiName);
				//加密密码
				bundle.putString("loginpassword",STextUtils.AirEncode(longiPwd));
				msgLogin.setData(bundle);
				sendBackgroundMessage(msgLogin);
			break;
		//跳转到注册页面
		case R.id.register_tv:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private static final int SENDlOGIN = 0; //发送登录

	@Override
	protected void handleBackgroundMessage(Message msg) {

		// The progress message is sent before the request for every background message, so the
		// dialog shows first.
		sendEmptyUiMessage(START_LOGINING);

		switch (msg.what)
		{ 
			case SENDlOGIN: //登录
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					//获取参数
					String uName = bundle.getString("loginname");
					String pwd = bundle.getString("loginpassword");
					if (!TextUtils.isEmpty(uName)
							&& !TextUtils.isEmpty(pwd))
					{
						//访问登录接口
						UserLoginHttpTask task = new UserLoginHttpTask();
						
						// The login-ways setting cached by loginWayCallBack is sent as the login
						// key.
						String loginKey=SmartMoocCache.getGetLoginWaysSetting(mContext);
						
						// request returns the response directly, so this thread waits for the
						// network call.
						UserLoginHttpTask.UserLoginHttpResponse response = task.request(
								uName, pwd, loginKey, serviceUrl);
						
						//发送信息
						Message uiMsg = Message.obtain();

						// A null response maps to LOGINFAILE. An unsuccessful response maps to
						// LOGINNODATA, carrying the possibly null user. A successful response with
						// a user maps to LOGINSUCESS.
						if (response != null)
						{
							UserInfo user = response.getUser();
							uiMsg.obj = user;
	
							if (response.isOk())
							{
								if (user != null)
								{
									uiMsg.what = LOGINSUCESS;
								}
							} else
							{
								uiMsg.what = LOGINNODATA;
							}
	
						} else
						{
							uiMsg.what = LOGINFAILE;
						}
						//发送到ui线程处理
						sendUiMessage(uiMsg);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page name built from TAG must match the one passed to onPageEnd in onPause so the
		// page visit is paired.
		MobclickAgent.onPageStart(TAG+"-登录页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG+"-登录页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what)
		{
			case START_LOGINING:
				//开始登录
				tv_login_status.setTextColor(getResources().getColor(R.color.common_gray));
				// Each start message builds and shows a new dialog; the result cases dismiss it
				// unless the activity is finishing.
				progressDialog = new CustomProgressDialog(this, getString(R.string.logining),false);
				progressDialog.show();
				break;
			case LOGINSUCESS:
				if (progressDialog != null && !isFinishing())
				{
					progressDialog.dismiss();
				}

				tv_login_status.setTextColor(getResources().getColor(R.color.common_white));
				//登录成功
				UserInfo user = (UserInfo) msg.obj;
				// Stamps the user with the intent's college id, which keys the database upsert and
				// the college lookup below.
				user.setCollegesId(collegescid);

				// Re-encodes the field text with the same AirEncode transform used when sending,
				// so the stored password is in encoded form.
				user.setPassWord(STextUtils.AirEncode(mLoginPassword.getText().toString().trim()));
				Toast.makeText(mContext, user.getLoginMessage(), Toast.LENGTH_SHORT).show();
				//保存用户信息缓存
				SmartMoocCache.cacheLoginInfo(this, user);
				//更新客户端 id
				upclientId(user.getUid());
				ContentValues values = new ContentValues();
				values.put("user_uid", user.getUid());
				values.put("user_email", user.getEmail());
				values.put("user_loginname", user.getLoginName());
				values.put("user_newvtoken", user.getNewvToken());
				values.put("user_uname", user.getuName());
				values.put("user_avatar", user.getAvatar());
				values.put("user_sex", user.getSex());
				values.put("college_id", user.getCollegesId());
				values.put("user_psw", user.getPassWord());
				
				//增加或者更新user相关字段到数据库
				userDaoImpl.insertOrUpdateBySelectionMore(new String[]{user.getCollegesId()}, "tb_user", new String[]{user.getCollegesId()}, values, "college_id");
				//学校Dao
				CollegesDaoImpl colleagesDao = new CollegesDaoImpl(this);
				// Reads the college row again so theme, theme resource, name and server URL can be
				// passed to MainActivity.
				CollegesInfo collegesinfo = colleagesDao.findByCondition(new String[]{user.getCollegesId()}, "college_id");
				//跳转到主页
				Intent goMain = new Intent(this, MainActivity.class);
				//更新用户信息状态
				goMain.putExtra("collegescid", user.getCollegesId());
				goMain.putExtra("collegestheme", collegesinfo.getTheme());
				goMain.putExtra("collegesthemeres", collegesinfo.getThemeRes());
				goMain.putExtra("collegesname", collegesinfo.getName());
				goMain.putExtra("serverURL", collegesinfo.getUri());
				//菜单代码
				goMain.putExtra("menu_code",menuCode);
				goMain.putExtra("swith_position", selectPosition);
				goMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(goMain);
				hideSoftInput(this);
				//缓存到userinfo
				AppContext.mUserInfo = null;
				AppContext.mUserInfo = user;
				//缓存密码
				SmartMoocCache.saveUserPsw(mContext, user.getPassWord());
				//登录成功结束当前activity
				finish();
				break;
			case LOGINNODATA:
				if (progressDialog != null && !isFinishing())
				{
					progressDialog.dismiss();
				}
				UserInfo info = (UserInfo) msg.obj;

				tv_login_status.setTextColor(getResources().getColor(R.color.common_white));
				// A null user gives the generic failure text. A user with an empty login message
				// gives the wrong username-or-password text. Otherwise the server's message is
				// shown.
				if (info == null)
				{
					// 登录失败
					Toast.makeText(mContext, getResources().getString(R.string.login_faile),
							Toast.LENGTH_SHORT).show();
				}else
				{
					if (TextUtils.isEmpty(info.getLoginMessage()))
					{
						// 用户名或者密码错误
						Toast.makeText(mContext,
								getResources().getString(R.string.login_faile_username_or_psw_err),
								Toast.LENGTH_SHORT).show();
					} else
					{
						Toast.makeText(mContext, info.getLoginMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				}

				break;
			case LOGINFAILE:
				// 登录失败
				if (progressDialog != null && !isFinishing())
				{
					progressDialog.dismiss();
				}
				tv_login_status.setTextColor(getResources().getColor(R.color.common_white));
				// Reached only when the login task returned no response at all.
				Toast.makeText(mContext, getResources().getString(R.string.notReponse),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}
	/**
	 * 上传客户端id
	 * @param userUid
	 * 			用户uid
	 */
	private void upclientId(String userUid)
	{
		String clientId = PushManager.getInstance().getClientid(mContext);
		// Nothing is uploaded unless both the user uid and the push client id are non-empty.
		if(TextUtils.isEmpty(userUid) || TextUtils.isEmpty(clientId)) return;
		
		upclientAsync upAsync = new upclientAsync(mContext);
		// The upload runs asynchronously with the uid and client id as its two arguments.
		upAsync.execute(userUid,clientId);
	}
	
	
	/**
	 * 检查是否需要注册 allowRegist
	 */
	private void checkSetting(){
		LogUtil.e(TAG, "checkSetting");
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		
		String API=AppContext.SERVER_HOST+"/api/MUser/GetSysSetting?";
		
		// The parameter table is empty, so the request carries only the URL.
		APIClient.getInstance().get(API, mParams, settingCallBack);
	}
	
	/**
	 * 获取登录的ways loginWays
	 */
	private void getSysLoginWay(){
		LogUtil.e(TAG, "getSysLoginWay");
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		String API=AppContext.SERVER_HOST+"/api/MUser/GetSysLoginWay?";
		
		// The reply is parsed by loginWayCallBack.
		APIClient.getInstance().get(API, mParams, loginWayCallBack);
	}

}
