/*
 * Shows the courses of an order with the amount due, lets the user pick Alipay or WeChat, and
 * hands off to the matching payment screen. On start it reads the courses, amount and order from
 * the intent and asks the pay server whether WeChat payment is enabled. The answer reaches
 * mHandler as a message, which shows or hides the WeChat button. The settle button then either
 * fetches Alipay account data or requests a WeChat prepay id, and each success builds an
 * OrderCallBean and starts a child activity for a result. One shared progress dialog spans both
 * requests, and a result from either child can close this screen.
 */
package com.brinovo.smartmooc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.CoursePayListAdater;
import com.brinovo.smartmooc.db.impl.CollegesDaoImpl;
import com.brinovo.smartmooc.entity.AliPayAccountBean;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.entity.OrderCallBean;
import com.brinovo.smartmooc.entity.WeiXinPayRightBean;
import com.brinovo.smartmooc.httptask.APIClient;
import com.brinovo.smartmooc.ui.activity.alipay.AlipayControllActivity;
import com.brinovo.smartmooc.utils.LogUtil;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.utils.SmartMoocCache;
import com.brinovo.smartmooc.wxapi.HelperDialog;
import com.brinovo.smartmooc.wxapi.WxPayControllActivity;
import com.umeng.analytics.MobclickAgent;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursePayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used as the log tag and as the prefix of the analytics page name in onResume and onPause.
	 */
	private String TAG = "CoursePayActivity";

	/**
	 * Message codes sent from getWeiXinPayRightCallBack to mHandler; these are the only two the
	 * handler acts on.
	 */
	private static final int GET_WEIXIN_PAY_RIGHT_SUCCESS = 0x02;
	private static final int GET_WEIXIN_PAY_RIGHT_FAIL = 0x03;

	private Context mContext;
	private List<CourseBean> bean_select;
	private double payMoney;
	private MyOrderInfo infoOrder;
	private ListView list_produ_info;
	private LayoutInflater mLayoutInflater;
	private RadioGroup rg_pay_mode;
	private Button square_account;
	private TextView tv_pay_money;
	/**
	 * NONE is set when the radio group reports an id other than the two pay buttons, and settling
	 * then only shows a hint.
	 */
	public interface PayMode {
		static final int NONE = 0;
		static final int ALI = 1;
		static final int WX = 2;
	}
	/**
	 * Alipay is the default, so settling without touching the radio group goes the Alipay way.
	 */
	private int mSelectedPayMode = PayMode.ALI;

	/**
	 * Shared spinner for both payment requests: each request shows it only if it is not already
	 * showing, and each callback dismisses it only if it is showing.
	 */
	private ProgressDialog dialog;
	
	private RadioButton rb_pay_wx;

	/**
	 * 获取支付宝支付数据回调
	 */
	private RequestCallBack<String> getPayCallBack = new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException exception, String s) {
			// On failure only a toast is shown; nothing is retried.
			LogUtil.e(TAG, "getPayConfig onFailure s:" + s);
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			Toast.makeText(mContext,
					getResources().getString(R.string.getpayconfigfailed),
					Toast.LENGTH_SHORT).show();
		}

		// Expects isSuccess, errorMsg and data.inkey with PID, Key, merchantKey and alipayAccount.
		// A false isSuccess shows errorMsg. A missing data or inkey object throws JSONException,
		// which is only printed, so the user sees nothing after the dialog closes.
		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String rev = response.result;
			LogUtil.i(TAG, "getPayConfig response received");
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			JSONObject json;
			try {
				json = new JSONObject(rev);
				boolean isSuccess = json.optBoolean("isSuccess");
				String errorMsg = json.optString("errorMsg");
				if (!isSuccess) {
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT)
							.show();
				} else {
					AliPayAccountBean payAccount = new AliPayAccountBean();
					JSONObject inkey = json.getJSONObject("data").getJSONObject(
							"inkey");
					String PID = inkey.optString("PID");
					String key = inkey.optString("Key");
					String merchantKey = inkey.optString("merchantKey");
					String aplipayAccount = inkey.optString("alipayAccount");
					payAccount.setAlipayAccount(aplipayAccount);
					payAccount.setPID(PID);
					payAccount.setKey(key);
					payAccount.setMerchantKey(merchantKey);

					// The Alipay screen gets the account bean plus an order bean whose number
					// field holds the PID; REQUEST_RECHARGE routes its result to onActivityResult.
					Intent intent = new Intent(mContext,
							AlipayControllActivity.class);
					intent.putExtra("payAccount", payAccount);
					intent.putExtra("orderCallBean", createOrderCallBean(PID,
							"alipay-m"));
					startActivityForResult(intent, REQUEST_RECHARGE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 判断是否开启微信支付回调
	 */
	private RequestCallBack<String> getWeiXinPayRightCallBack = new RequestCallBack<String>() {

		// Any network failure hides the WeChat option.
		@Override
		public void onFailure(HttpException httpexception, String s) {
			mHandler.sendMessage(Message.obtain(mHandler, GET_WEIXIN_PAY_RIGHT_FAIL));
		}

		@Override
		public void onSuccess(ResponseInfo<String> response) {
			String rev = response.result;
			JSONObject json;
			// A false isSuccess hides the option. A JSON error sends no message at all, so the
			// button keeps whatever visibility the layout gave it.
			try {
				WeiXinPayRightBean payAccount = new WeiXinPayRightBean();
				json = new JSONObject(rev);
				boolean isSuccess = json.optBoolean("isSuccess");
				json.optString("errorMsg");
				if (!isSuccess) {
					mHandler.sendMessage(Message.obtain(mHandler, GET_WEIXIN_PAY_RIGHT_FAIL));
				} else {
					JSONObject inkey = json.getJSONObject("data").getJSONObject(
							"inkey");
					payAccount.setOpenWeiXin(inkey.optBoolean("openWeiXin"));
					mHandler.sendMessage(Message.obtain(mHandler, GET_WEIXIN_PAY_RIGHT_SUCCESS, payAccount));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * rb_pay_wx; the network callbacks reach the view only through these messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_WEIXIN_PAY_RIGHT_SUCCESS:
				// The success message carries the parsed bean in obj: openWeiXin true shows the
				// WeChat button, false hides it.
				if (msg.obj instanceof WeiXinPayRightBean) {
					WeiXinPayRightBean weiXinPayRightBean = (WeiXinPayRightBean) msg.obj;
					if (weiXinPayRightBean.isOpenWeiXin()) {
						rb_pay_wx.setVisibility(View.VISIBLE);
					} else {
						rb_pay_wx.setVisibility(View.GONE);
					}
				}
				break;
			case GET_WEIXIN_PAY_RIGHT_FAIL:
				rb_pay_wx.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Besides returning the layout, sets mContext and builds the cancellable spinner dialog that
	 * the payment requests reuse.
	 */
	@Override
	protected int setLayoutId() {
		mContext = this;
		dialog = new ProgressDialog(mContext);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(getString(R.string.getingpayconfig));
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		return R.layout.activity_course_pay;
	}

	@Override
	protected void initView() {
		initActionBar(this);

		// The header background follows the theme of the college whose id is cached; that college
		// is looked up by its college_id column.
		String collegeId = SmartMoocCache
				.getCacheCollegesInfo(CoursePayActivity.this);
		CollegesInfo collegesInfo = new CollegesDaoImpl(
				CoursePayActivity.this).findByCondition(
				new String[] { collegeId }, "college_id");
		String theme = collegesInfo.getTheme();
		SetBackgroundUtil.setBg(CoursePayActivity.this, customView, theme);

		mBtnLeft.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.course_pay);
		mLayoutInflater = this.getLayoutInflater();
		list_produ_info = (ListView) findViewById(R.id.list_produ_info);
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		square_account = (Button) findViewById(R.id.square_account);
		// The pay-mode radio group lives in a separately inflated footer appended below the course
		// list, so it scrolls with the courses.
		View footView = mLayoutInflater.inflate(R.layout.choose_pay_item, null);
		rg_pay_mode = (RadioGroup) footView.findViewById(R.id.rg_pay_mode);
		list_produ_info.addFooterView(footView);
		rb_pay_wx = (RadioButton) findViewById(R.id.rb_pay_wx);
	}

	@Override
	protected void initEvents() {
		mBtnLeft.setOnClickListener(this);
		square_account.setOnClickListener(this);
		// Keeps mSelectedPayMode in step with the checked radio button; onClick reads it when
		// settling.
		rg_pay_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_pay_ali:
					mSelectedPayMode = PayMode.ALI;
					break;
				case R.id.rb_pay_wx:
					mSelectedPayMode = PayMode.WX;
					break;
				default:
					mSelectedPayMode = PayMode.NONE;
					break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		// 获取要支付的订单中的课程
		bean_select = this.getIntent()
				.<CourseBean> getParcelableArrayListExtra("coursebean");
		// A missing paymoney extra gives 0. The same value is displayed, sent as the order amount
		// and converted for WeChat.
		payMoney = this.getIntent().getDoubleExtra("paymoney", 0);
		infoOrder = this.getIntent().getParcelableExtra("orderinfo");
		CoursePayListAdater adapter = new CoursePayListAdater(
				CoursePayActivity.this, bean_select);
		list_produ_info.setAdapter(adapter);
		tv_pay_money.setText(getString(R.string.actual_payment) + payMoney);
		// Asks the server once whether WeChat payment is enabled; the reply arrives later through
		// mHandler.
		getWeiXinPayRight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		case R.id.square_account:
			// Dispatches on the mode last set by the radio group listener.
			switch (mSelectedPayMode) {
			case PayMode.ALI:
				getPayConfig();
				break;
			case PayMode.WX:
				wxRequestPayOrder();
				break;
			case PayMode.NONE:
			default:
				Toast.makeText(mContext,
						getResources().getString(R.string.pleasechoosepayway),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
	}

	/**
	 * Returns SERVER_HOST with one trailing slash removed, e.g. "abc/" becomes "abc" and "abc//"
	 * becomes "abc/". It is sent as moocsite with each pay query and order bean.
	 */
	private String getMoocSite() {
		String url = AppContext.SERVER_HOST;
		if ("/".equals(url.substring(url.length() - 1, url.length()))) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/**
	 * 从服务器获取支付宝账户信息
	 */
	private void getPayConfig() {
		if (null != dialog) {
			if (!dialog.isShowing()) {
				dialog.setMessage(getString(R.string.getingpayconfig));
				dialog.show();
			}
		}
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("moocsite", getMoocSite());

		// The Alipay account query goes to the cached pay domain, not SERVER_HOST; getPayCallBack
		// sends the result on to AlipayControllActivity.
		String url = SmartMoocCache.getPayDomain(this);
		String API = url + "/Pay/Api/getAliPayAccount?";
		APIClient.getInstance().get(API, mParams, getPayCallBack);
	}

	/**
	 * Builds the order data handed to a payment screen. PID is the Alipay PID or the WeChat prepay
	 * id, and paymentType names the channel. The amount is payMoney as text, so 12.5 becomes
	 * "12.5" and 12 becomes "12.0".
	 */
	private OrderCallBean createOrderCallBean(String PID, String paymentType) {
		OrderCallBean bean = new OrderCallBean();
		bean.setMoocsite(getMoocSite());
		bean.setNo(PID);
		bean.setOrderNo(infoOrder.getOrderNo());
		bean.setOrderTitle(infoOrder.getTitle());
		bean.setAmount(payMoney + "");
		bean.setPaymentType(paymentType);
		bean.setNotifyType("android");
		// User name prefers uName, falls back to the login name when uName is null or empty, and
		// is empty when no user is set.
		if (null != AppContext.mUserInfo) {
			if (null != AppContext.mUserInfo.getuName()
					&& !"".equalsIgnoreCase(AppContext.mUserInfo.getuName())) {
				bean.setUserName(AppContext.mUserInfo.getuName());
			} else {
				bean.setUserName(AppContext.mUserInfo.getLoginName());
			}
		} else {
			bean.setUserName("");
		}

		bean.setPayEmail("");
		return bean;
	}

	private void wxRequestPayOrder() {
		if (null != dialog) {
			if (!dialog.isShowing()) {
				dialog.setMessage(getString(R.string.loading_string));
				dialog.show();
			}
		}

		// The WiFi address comes first; the interface scan is used only when getWifiIp returns
		// null, that is when WiFi is off.
		String ip = null;
		if (getWifiIp() != null) {
			ip = getWifiIp();
		} else {
			ip = getPhoneIp();
		}

		LogUtil.i("test", ip != null ? ip : "null");
		// Without an address no request is made and the dialog just closes, with no message to the
		// user.
		if (null == ip) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			return;
		} else {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			// total_fee is the amount in hundredths, truncated by the int cast: 12.5 gives 1250.
			// The title is URL-encoded before it is sent.
			params.put("body", URLEncoder.encode(infoOrder.getTitle()));
			params.put("out_trade_no", infoOrder.getOrderNo());
			params.put("total_fee", (int) (payMoney * 100));
			params.put("spbill_create_ip", ip);
			params.put("trade_type", "APP");
			// The prepay order request goes to SERVER_HOST, unlike the Alipay and WeChat-state
			// queries, which use the pay domain.
			String url = AppContext.SERVER_HOST
					+ "/api/MOrder/GetPrePayOrder?";
			APIClient.getInstance().get(url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException ex, String msg) {
							LogUtil.e(TAG, "wxRequestPayOrder onFailure msg:"
									+ msg);
							if (null != dialog) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							Toast.makeText(
									mContext,
									getResources().getString(
											R.string.getpayconfigfailed),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String rev = response.result;
							if (null != dialog) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
							// prepayid stays empty unless parsing succeeds, which keeps the
							// payment screen below from opening on any error.
							String prepayid = "";
							String orderNo = infoOrder.getOrderNo();
							JSONObject json;
							try {
								json = new JSONObject(rev);
								boolean isSuccess = json
										.optBoolean("isSuccess");
								// getString throws when errorMsg is absent, which jumps to the
								// catch before isSuccess is checked.
								String errorMsg = json.getString("errorMsg");
								if (!isSuccess) {
									HelperDialog.show(
											CoursePayActivity.this,
											android.R.drawable.ic_dialog_alert,
											R.string.wx_pay_dialog_hint,
											TextUtils.isEmpty(errorMsg) ? getResources()
													.getString(
															R.string.wx_pay_commit_order_fail)
													: errorMsg,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
								} else {
									// Here inkey is an array, and only its first entry's prePayId
									// is read.
									JSONObject inkey = json.optJSONObject(
											"data").optJSONArray("inkey")
											.optJSONObject(0);
									prepayid = inkey.optString("prePayId");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Starts the WeChat screen only with both a prepay id and an order
							// number. The prepay id also fills the bean's number field.
							if (prepayid != null
									&& !TextUtils.isEmpty(prepayid)
									&& orderNo != null
									&& !TextUtils.isEmpty(orderNo)) {
								Intent wxPayIntent = new Intent(
										CoursePayActivity.this,
										WxPayControllActivity.class);
								wxPayIntent.putExtra("prepayid", prepayid);
								wxPayIntent.putExtra("orderCallBean",
										createOrderCallBean(prepayid,
												"weixin-m"));
								startActivityForResult(wxPayIntent,
										REQUEST_WX_PAY);
							}
						}
					});
		}
	}

	/**
	 * Walks every network interface and returns the first IPv4 address that is not loopback, in
	 * dotted form. No match or any exception gives null.
	 */
	public static String getPhoneIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception exception) {
		}
		return null;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns null only when WiFi is disabled; otherwise the current connection's address is
	 * converted, whatever its value.
	 */
	private String getWifiIp() {
		String ip = null;
		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			final WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			final int i = wifiinfo.getIpAddress();
			ip = intToIp(i);
		}
		return ip;
	}

	/**
	 * Request codes that tell onActivityResult which payment screen is answering.
	 */
	private static final int REQUEST_RECHARGE = 0;
	private static final int REQUEST_WX_PAY = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An Alipay result closes this screen only on RESULT_OK. A WeChat result closes it on OK
		// or cancel and leaves it open for any other code.
		switch (requestCode) {
		case REQUEST_RECHARGE:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case REQUEST_WX_PAY:
			switch (resultCode) {
			case RESULT_OK:
				finish();
				return;
			case RESULT_CANCELED:
				finish();
				return;
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG + "-课程支付页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG + "-课程支付页面");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Back never leaves directly: it shows a hint dialog, and only that dialog's button sets
	 * RESULT_CANCELED and finishes.
	 */
	@Override
	public void onBackPressed() {
		HelperDialog.show(this, android.R.drawable.ic_dialog_alert, R.string.wx_pay_dialog_hint, 
				getResources().getString(R.string.paying_activity_next_time_where_pay), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setResult(RESULT_CANCELED);
						finish();
					}
				});
	}

	/**
	 * 从服务器获取是否开启微信支付
	 */
	private void getWeiXinPayRight() {
		// Sends the same moocsite as the Alipay query; getWeiXinPayRightCallBack turns the reply
		// into a handler message.
		Hashtable<String, Object> mParams = new Hashtable<String, Object>();
		mParams.put("moocsite", getMoocSite());
		String url = SmartMoocCache.getPayDomain(this);
		String API = url + "/Pay/Api/getWeiXinState?";
		APIClient.getInstance().get(API, mParams, getWeiXinPayRightCallBack);
	}
}
