/*
 * Runs one payment through the payment SDK for an order passed in the intent. onCreate validates
 * the account and order extras, and initData then builds the quoted order string, signs it with
 * the merchant key and appends the signature. A worker thread calls the blocking PayTask.pay and
 * posts the result string to mUiHandler. handleUiMessage checks the result status and signature.
 * On success, a second worker thread reports the order to the server and the activity finishes
 * with RESULT_OK. Failures leave through onBackPressed with RESULT_CANCELED.
 */
package com.brinovo.smartmooc.ui.activity.alipay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseWorkerFragmentActivity;
import com.brinovo.smartmooc.entity.AliPayAccountBean;
import com.brinovo.smartmooc.entity.OrderCallBean;
import com.brinovo.smartmooc.remote.payRemote;
import com.brinovo.smartmooc.utils.SToast;

import java.net.URLEncoder;

public class AlipayControllActivity extends BaseWorkerFragmentActivity implements OnClickListener {
	/**
	 * These values serve both as the worker thread's task type and as the Message.what the UI
	 * handler switches on.
	 */
	private final static int DATA_PAY = 100;
	private final static int DATA_BACKCALL = 101;
	private ImageView iv_titlebar_left;
	private TextView tv_order_title;
	private AliPayAccountBean payAccount;
	private OrderCallBean payInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipaycontroll);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_order_title = (TextView) findViewById(R.id.tv_order_title); 
		iv_titlebar_left.setOnClickListener(this);
		tv_order_title.setText("正在支付");
		getActionBar().hide();
		initExtras();
		// 参数无效时已经关闭页面
		if (isFinishing()) {
			return;
		}
		initData();
	}
	
	private void initExtras() {
				payAccount = getIntent().getParcelableExtra("payAccount");
				// All three account fields are required: PID and the seller account go into the
				// order string, and the merchant key signs it.
				if(payAccount == null||TextUtils.isEmpty(payAccount.getPID())||TextUtils.isEmpty(payAccount.getMerchantKey())||TextUtils.isEmpty(payAccount.getAlipayAccount())) {
					SToast.makeText(this, "error", Toast.LENGTH_SHORT).show();
					// onBackPressed finishes the activity, which makes isFinishing true back in
					// onCreate, so initData is skipped.
					onBackPressed();
					return;
				}
				payInfo =getIntent().getParcelableExtra("orderCallBean");
				if(payInfo==null) {
					SToast.makeText(this, "orderInfo is empty", Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
	}

	private void initData() {
		String orderInfo = getOrderInfo();
		
		String sign = sign(orderInfo);
		// sign returns null when the key cannot be parsed or signing fails, so an empty result is
		// treated as a configuration error.
		if(TextUtils.isEmpty(sign)) {
			SToast.makeText(this, R.string.payconfigerror, Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			try {
				// Encoding keeps Base64 characters such as +, / and = intact inside the pay
				// string; if encoding throws, the raw signature is used.
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Resulting shape:
			// partner="..."&...&return_url="m.alipay.com"&sign="<encoded>"&sign_type="RSA".
			String payInfo = orderInfo + "&sign=\"" + sign+"\"&"+getSignType();
			new myThread(DATA_PAY, payInfo).start();
		}
	}
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + payAccount.getPID() + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + payAccount.getAlipayAccount() + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + payInfo.getOrderNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + payInfo.getOrderTitle() + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"课程详情\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + payInfo.getAmount() + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + AppContext.SERVER_HOST + "/api/MOrder/OrderCallBackLocal" + "\"";
		// 服务接口名称
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型
		orderInfo += "&payment_type=\"1\"";
		// 参数编码
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		// Every value is wrapped in double quotes, and the signature covers exactly this string,
		// so it must not change between signing and sending.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content) {
		return SignUtils.sign(content, payAccount.getMerchantKey());
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * A thread is needed because PayTask.pay blocks until the payment screen returns, and the
	 * order report makes a network call.
	 */
	private class myThread extends Thread {
		int type;
		String pairs;

		public myThread(int type, String pairs) {
			this.type = type;
			this.pairs = pairs;
		}

		@Override
		public void run() {
			switch (type) {
			case DATA_PAY:
				PayTask alipay = new PayTask(AlipayControllActivity.this);
				// 调用pay方法，第二个参数表示是否显示加载框
				String result = alipay.pay(pairs, true);

				Message msg1 = Message.obtain();
				msg1.what = type;
				msg1.obj = result;
				// The result goes to the main thread through the base class's mUiHandler, which
				// then calls handleUiMessage.
				mUiHandler.sendMessage(msg1);
				break;
			case DATA_BACKCALL:
				// Started only after status "9000" and a valid result signature.
				new payRemote(AlipayControllActivity.this).OrderCallBackLocal(payInfo);
				break;

			default:
				break;
			}

		}
	}
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case DATA_PAY:
			// PayResult splits the SDK's result string into its status and its signed result text.
			PayResult payResult = (PayResult) new PayResult((String) msg.obj);

			String resultInfo = payResult.getResult();

			String resultStatus = payResult.getResultStatus();

			if (TextUtils.equals(resultStatus, "9000")) {
				// 如果返回成功则对支付宝返回的消息进行验签
				//验签对象是resultInfo
				if (SignUtils.checkSign(resultInfo)) {
					new myThread(DATA_BACKCALL, "").start();
					new AlertDialog.Builder(this).setMessage("支付成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									finish();
								}
							}).show();
				} else {
					new AlertDialog.Builder(this).setMessage("您的订单信息已被非法篡改")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							}).show();
				}
			} else {
				// “8000”代表支付结果还在等待确认
				if (TextUtils.equals(resultStatus, "8000")) {
					// Only a toast is shown here; the activity stays open and no result is set.
					SToast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值判断为支付失败
					new AlertDialog.Builder(this).setMessage("支付失败")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							}).show();
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Every exit except the success dialog goes through this method and reports
		// RESULT_CANCELED.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
