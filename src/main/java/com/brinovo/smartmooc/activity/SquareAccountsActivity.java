/*
 * Shows a checkout list of the courses passed in the launching intent, lets the user tick rows one
 * by one or all at once, and turns the ticked courses into an order. initData keeps only the
 * unexpired items, ticks them and shows their total. onItemClick and the select-all control change
 * the ticks, and upCount recomputes the count and the sum. The settle button packs the ticked
 * courses into a CREATEMESSAGE, which handleBackgroundMessage turns into a CreateOrderHttpTask
 * request; the outcome reaches handleUiMessage as a success or failure message. On success the pay
 * screen opens and the ordered courses leave both the list and the local database.
 */
package com.brinovo.smartmooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.base.BaseActivity;
import com.brinovo.smartmooc.adapter.SquareAccountListAdater;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.entity.UserInfo;
import com.brinovo.smartmooc.httptask.CreateOrderHttpTask;
import com.brinovo.smartmooc.utils.SToast;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;
import com.brinovo.smartmooc.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SquareAccountsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "SquareAccountsActivity";
	private LinearLayout check;
	private ImageView check_change_ico;
	private ListView list_produ_info;
	private TextView tv_total;
	private TextView tv_amount_to;
	private List<CourseBean> package_select;
	private List<CourseBean> course_select;
	private Button square_account;

	private List<CourseBean> bean;
	private SquareAccountListAdater adapter;
	/**
	 * True means the select-all control shows unchecked, so the next click on it ticks every row;
	 * false means every row is ticked. upCount keeps this flag in step with the rows.
	 */
	private boolean isCheck = false;
	/**
	 * Message codes: CREATEMESSAGE is sent through sendBackgroundMessage, and the other three are
	 * handled in handleUiMessage.
	 */
	private static final int CREATEMESSAGE = 0;
	private static final int LOAD_DATA_UI = 1;
	private static final int CREATEORDER_SUCCESSFUL = 2;
	private static final int CREATEORDER_FAILE = 3;
	/**
	 * Server address from the intent extra serverURL, passed to every order request.
	 */
	private String colleageUri;// 输入的地址
	private UserInfo info;// 用户信息
	private CustomProgressDialog progressDialog;
	/**
	 * Sum of all unexpired prices, computed once in initData.
	 */
	private float totalPrice = 0.0f;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_squareaccounts;
	}

	@Override
	protected void initView() {
		check = (LinearLayout) findViewById(R.id.check);
		check_change_ico = (ImageView) findViewById(R.id.check_change_ico);
		list_produ_info = (ListView) findViewById(R.id.list_produ_info);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_amount_to = (TextView) findViewById(R.id.tv_amount_to);
		square_account = (Button) findViewById(R.id.square_account);

		initActionBar(this);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.course_buy);
	}

	@Override
	protected void initEvents() {
		check.setOnClickListener(this);
		mBtnLeft.setOnClickListener(this);
		square_account.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// bean holds only the unexpired items and backs the adapter, so removing items from it
		// later also shrinks the list on screen.
		bean = new ArrayList<CourseBean>();
		List<CourseBean> data = getIntent().getParcelableArrayListExtra(
				"coursebean");
		for (int i = 0; i < data.size(); i++) {
			CourseBean b = data.get(i);
			// Expired items are dropped here and are never shown, counted or ordered.
			if (!b.isHasExpired()) {
				b.setChecked(true);
				totalPrice += (float) b.getPrice();
				// Rounds to two decimals: 3.999 gives Math.round(399.9) = 400, then
				// 4.0. Done after every addition so the running sum never carries more than two
				// decimals.
				totalPrice = Math.round(totalPrice * 100)/100f;
				bean.add(b);
			}
		}

		package_select = new ArrayList<CourseBean>();
		course_select = new ArrayList<CourseBean>();

		String theme = getIntent().getStringExtra("collegestheme");
		colleageUri = getIntent().getStringExtra("serverURL");
		info = (UserInfo) getIntent().getParcelableExtra("user");

		SetBackgroundUtil.setBg(this, customView,  theme);
		adapter = new SquareAccountListAdater(this, bean, true);
		list_produ_info.setAdapter(adapter);
		tv_total.setText(getString(R.string.total_sum)+totalPrice);
		// tv_amount_to keeps this first total; only tv_total is updated later, by upCount and by
		// the select-all branch.
		tv_amount_to.setText(getString(R.string.summation)+totalPrice);
		square_account.setText(getString(R.string.settle_a_accounts, bean.size()));
		list_produ_info.setOnItemClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_titlebar_left:
			onBackPressed();
			break;
		case R.id.square_account:
			// Summed in double from course prices only, so the prices of ticked packages never
			// reach the amount sent for payment.
			double pay_money = 0.0;
			course_select.clear();
			package_select.clear();
			for (CourseBean b : bean) {
				// Only "course" items go into the order request. Checked packages are added to
				// package_select only, and an order needs at least one checked course.
				if (b.isChecked() && "course".equals(b.getType())) {
					course_select.add(b);
					pay_money += b.getPrice();
				} else if (b.isChecked()
						&& "coursePackage".equals(b.getType())) {
					package_select.add(b);
				}
			}

			// With no ticked course, even when packages are ticked, only the toast appears and no
			// request starts.
			if (null != course_select && course_select.size() > 0) {
				Message msg_create = Message.obtain();
				msg_create.what = CREATEMESSAGE;
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("course_select",
						(ArrayList<? extends Parcelable>) course_select);
				bundle.putDouble("pay_money", pay_money);
				msg_create.setData(bundle);
				sendBackgroundMessage(msg_create);
			}else {
				Toast.makeText(mContext, getResources().getString(R.string.atlastone), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.check:
			if (isCheck) {
				check_change_ico.setImageResource(R.drawable.radio_btn_checked);
				isCheck = false;
				for (CourseBean b : bean) {
					b.setChecked(true);
				}
				// Recounts the list, which may have shrunk since initData.
				upCount();
				square_account.setText(getString(R.string.settle_a_accounts, bean.size()));
			} else {
				check_change_ico
						.setImageResource(R.drawable.radio_btn_unchecked);
				isCheck = true;
				for (CourseBean b : bean) {
					b.setChecked(false);
				}
				// With every row unticked, the total and the count are set straight to 0.0 and 0
				// instead of calling upCount.
				tv_total.setText(getString(R.string.total_sum) + 0.0);
				square_account.setText(getString(R.string.settle_a_accounts, 0));
			}
			// Redraws the rows so their checkboxes match the flags just set on the beans.
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}

	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {
		case CREATEMESSAGE:
			// Posts LOAD_DATA_UI first so the progress dialog is shown while task.request runs;
			// request returns its response before this method goes on.
			sendEmptyUiMessage(LOAD_DATA_UI);
			Bundle msgCreate = msg.getData();
			double pay_money = msgCreate.getDouble("pay_money", 0.0d);
			List<CourseBean> createList = msgCreate
					.getParcelableArrayList("course_select");
			CreateOrderHttpTask task = new CreateOrderHttpTask();
			CreateOrderHttpTask.CreateOrderHttpResponse response = task.request(info.getUid(),
					createList, info.getNewvToken(), colleageUri);
			Message msg_create = Message.obtain();
			// A null response and a response that is not ok both count as failure. The server's
			// errorMsg is shown when present, otherwise order_failed.
			if (response != null && response.isOk()) {
				msg_create.what = CREATEORDER_SUCCESSFUL;
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("course_select",
						(ArrayList<? extends Parcelable>) createList);
				bundle.putDouble("pay_money", pay_money);
				// The order info from the response travels with the courses and the amount, so the
				// UI side can open the pay screen without another request.
				bundle.putParcelable("orderinfo", response.getMsg());
				msg_create.setData(bundle);
			} else {
				msg_create.what = CREATEORDER_FAILE;
				if(response != null
						&& response.getErrorMsg() != null) {
					msg_create.obj = response.getErrorMsg();
				}else {
				msg_create.obj = getString(R.string.order_failed);
				}
			}

			sendUiMessage(msg_create);
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case LOAD_DATA_UI:
			progressDialog = new CustomProgressDialog(this,
					getString(R.string.create_order), true);
			progressDialog.show();
			break;
		case CREATEORDER_SUCCESSFUL:
			// The dialog is not touched once the activity is finishing.
			if (progressDialog != null && !this.isFinishing()) {
				progressDialog.dismiss();
			}
			Bundle msgCreate = msg.getData();
			double pay_money = msgCreate.getDouble("pay_money", 0.0d);
			List<CourseBean> createList = msgCreate
					.getParcelableArrayList("course_select");
			MyOrderInfo mInfo = msgCreate.getParcelable("orderinfo");
			// onClick only sends lists with at least one course, so this check passes for every
			// order it starts.
			if (createList.size() > 0) {
				startActivityPay(createList, pay_money, mInfo);
				/*
				 *  订单生成后课程从购物车中删除
				 */
				bean.removeAll(createList);
				// removeAll matches items by CourseBean.equals; upCount then recounts the
				// remaining rows and resets the select-all icon.
				adapter.notifyDataSetChanged();
				upCount();
				try {
					// A DbException is only printed, and the rows stay removed from the screen.
					AppContext.db.deleteAll(createList);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			break;
		case CREATEORDER_FAILE:
			if (progressDialog != null && !this.isFinishing()) {
				progressDialog.dismiss();
			}
			String error = (String) msg.obj;
			SToast.makeText(this, error,
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	private void startActivityPay(List<CourseBean> course_select,
			double pay_money, MyOrderInfo mInfo) {
		Intent intent = new Intent(SquareAccountsActivity.this,
				CoursePayActivity.class);
		intent.putParcelableArrayListExtra("coursebean",
				(ArrayList<CourseBean>) course_select);
		intent.putExtra("paymoney", pay_money);
		intent.putExtra("orderinfo", (Parcelable) mInfo);
		// Opens CoursePayActivity with the ordered courses, the amount and the order info, under
		// request code 4.
		startActivityForResult(intent, 4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		CourseBean course = (CourseBean) list_produ_info
				.getItemAtPosition(position);
		// Updates both the bean and the row's checkbox, so the row shows the change at once
		// without notifyDataSetChanged.
		final CheckBox cb = (CheckBox) view.findViewById(R.id.iv_checkbox);
		if (course.isChecked()) {
			course.setChecked(false);
			cb.setChecked(false);
		} else {
			course.setChecked(true);
			cb.setChecked(true);
		}
		upCount();
	}

	/**
	 * Recounts the selection, rounding the sum to two decimals at each step as initData does. It
	 * also keeps isCheck and the select-all icon in step with the rows.
	 */
	private void upCount() {
		int select = 0;
		float checkMoney = 0;
		for (CourseBean b : bean) {
			if (b.isChecked()) {
				select++;
				checkMoney += (float) b.getPrice();
				// Example: ticked prices 1.1 and 2.2 add up to about 3.3000002 in float, and this
				// line turns that into 3.3.
				checkMoney = Math.round(checkMoney * 100)/100f;
			}
		}
		// The select > 0 test keeps an empty list from showing as fully ticked: 0 of 0 rows gives
		// the unchecked icon.
		if (select > 0 && select == bean.size()) {
			check_change_ico.setImageResource(R.drawable.radio_btn_checked);
			isCheck = false;
		} else {
			check_change_ico.setImageResource(R.drawable.radio_btn_unchecked);
			isCheck = true;
		}
		tv_total.setText(getString(R.string.total_sum) + checkMoney);
		square_account.setText(getString(R.string.settle_a_accounts, select));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page statistics; onPageStart here and onPageEnd in onPause use the same page name
		// so the visit is paired.
		MobclickAgent.onPageStart("SquareAccountsActivity-课程购买页面"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SquareAccountsActivity-课程购买页面");
		MobclickAgent.onPause(this);
	}

}
