package com.brinovo.smartmooc.wxapi;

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

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseWorkerFragmentActivity;
import com.brinovo.smartmooc.entity.OrderCallBean;
import com.brinovo.smartmooc.remote.payRemote;
import com.brinovo.smartmooc.utils.SToast;

/**
 * WeChat Pay for an order prepared by the college server (extras "prepayid" and "orderCallBean").
 * Twin of AlipayControllActivity: pays on a worker thread, reports a paid order back to the
 * server, and returns RESULT_OK (paid) or RESULT_CANCELED to the caller.
 */
public class WxPayControllActivity extends BaseWorkerFragmentActivity implements OnClickListener {
	private final static int DATA_PAY = 100;
	private final static int DATA_BACKCALL = 101;
	/** WeChat Pay answer codes: paid, failed, cancelled by the user. */
	private final static int WX_PAID = 0, WX_FAILED = -1, WX_CANCELED = -2;
	private ImageView iv_titlebar_left;
	private TextView tv_order_title;
	private String prepayId;
	private OrderCallBean payInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipaycontroll);
		iv_titlebar_left = (ImageView) findViewById(R.id.iv_titlebar_left);
		tv_order_title = (TextView) findViewById(R.id.tv_order_title);
		iv_titlebar_left.setOnClickListener(this);
		tv_order_title.setText("正在支付");
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		prepayId = getIntent().getStringExtra("prepayid");
		payInfo = getIntent().getParcelableExtra("orderCallBean");
		if (TextUtils.isEmpty(prepayId) || payInfo == null) {
			SToast.makeText(this, "订单信息为空", Toast.LENGTH_SHORT).show();
			onBackPressed();
			return;
		}
		new myThread(DATA_PAY).start();
	}

	/**
	 * WeChat Pay is a billing service that is not part of this build: the payment is never made
	 * here, so the answer is always "failed" (unpaid).
	 */
	private static int payByWeChat(String prepayId) {
		return WX_FAILED;
	}

	private class myThread extends Thread {
		int type;

		public myThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			switch (type) {
			case DATA_PAY:
				Message msg = Message.obtain();
				msg.what = type;
				msg.arg1 = payByWeChat(prepayId);
				mUiHandler.sendMessage(msg);
				break;
			case DATA_BACKCALL:
				new payRemote(WxPayControllActivity.this).OrderCallBackLocal(payInfo);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		if (msg.what != DATA_PAY || isFinishing()) {
			return;
		}
		if (msg.arg1 == WX_PAID) {
			new myThread(DATA_BACKCALL).start();
			new AlertDialog.Builder(this).setMessage("支付成功")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_OK);
							finish();
						}
					}).show();
		} else if (msg.arg1 == WX_CANCELED) {
			SToast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			new AlertDialog.Builder(this).setMessage("支付失败")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							onBackPressed();
						}
					}).show();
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
		setResult(RESULT_CANCELED);
		finish();
	}
}
