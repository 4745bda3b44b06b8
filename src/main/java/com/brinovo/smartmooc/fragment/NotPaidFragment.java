/*
 * Lists unpaid orders and lets the user delete or pay for one. Pages load through onLoadData in
 * pages of pageNum. The adapter is built with true and is given this fragment as its pay click
 * listener. A delete confirmed in the dialog goes as DELETE_ORDER to handleBackgroundMessage,
 * which raises a progress dialog through LOAD_DATA_UI, calls the delete service and reports
 * DELETE_SUCCESSFUL or DELETE_FAILE back to handleUiMessage; success reloads the list. Paying
 * opens CoursePayActivity for a result, and coming back from it also reloads the list.
 */
package com.brinovo.smartmooc.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.activity.CoursePayActivity;
import com.brinovo.smartmooc.adapter.MyOrderListAdater;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.httptask.DeleteOrderHttpTask;
import com.brinovo.smartmooc.httptask.MyOrderListHttpTask;
import com.brinovo.smartmooc.pullrefreshlview.ArrayAdapterCompat;
import com.brinovo.smartmooc.pullrefreshlview.SPullLoadListFragmentCompat;
import com.brinovo.smartmooc.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的订单
 * 
 */
public class NotPaidFragment extends
		SPullLoadListFragmentCompat<MyOrderInfo> implements View.OnClickListener {
	/**
	 * 充值返回码
	 */
	private static final int REQUEST_RECHARGE = 100;

	private String TAG = "NotPaidFragment";
	private static final int DELETE_ORDER = 1;
	private static final int DELETE_FAILE = 2;
	private static final int DELETE_SUCCESSFUL = 3;
	private static final int CREATE_ORDER_SUCCESS = 4;
	private static final int CREATE_ORDER_FAILE = 5;
	private static final int LOAD_DATA_UI = 6;
	private static final int CREATEMESSAGE = 7;

	private String userId;
	private String type;
	private String token;
	private String serverurl;
	private int totalPage = 0;
	private static final int pageNum = 10;
	private CustomProgressDialog progressDialog;

	public static NotPaidFragment newInstance(String userUid, String type,
			String newToken, String serverurl) {
		NotPaidFragment orderFragment = new NotPaidFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userUid);
		bundle.putString("order_type", type);
		bundle.putString("order_token", newToken);
		bundle.putString("serverURL", serverurl);
		orderFragment.setArguments(bundle);
		return orderFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		userId = getArguments().getString("userid");
		type = getArguments().getString("order_type");
		token = getArguments().getString("order_token");
		serverurl = getArguments().getString("serverURL");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getAdapter is read after super.onActivityCreated. The cast holds because
		// onCreateListAdapter returns a MyOrderListAdater.
		super.onActivityCreated(savedInstanceState);
		((MyOrderListAdater) getAdapter()).setPayOnClickListener(this);
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param currentPage
	 *            当前页码
	 */
	@Override
	protected List<MyOrderInfo> onLoadData(Context context,
			Integer currentPage) throws Exception {
		MyOrderListHttpTask task = new MyOrderListHttpTask();
		MyOrderListHttpTask.MyOrderListHttpResponse response = task.request(userId, type, token,
				currentPage, pageNum, serverurl);
		List<MyOrderInfo> list = null;
		// A null or failed response, or a page past totalPage, yields null. For example, totalPage
		// 1 with currentPage 2 returns null.
		if (response != null && response.isOk()) {
			totalPage = response.getTotalPageNum();
			if (currentPage > totalPage) {// 当前页大于总页数，则不再加载
				return null;
			}
			list = response.getMyOrderInfo();
		}
		return list;
	}

	@Override
	protected int getLoaderId() {
		return 102;
	}

	@Override
	protected ArrayAdapterCompat<MyOrderInfo> onCreateListAdapter() {
		return new MyOrderListAdater(getActivity(), true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onClick(final View v) {
		// Both the delete and the buy views carry their MyOrderInfo in the view tag.
		switch (v.getId()) {
		case R.id.iv_delete:

			// The positive button is labelled with titlebar_cancel and only dismisses the dialog.
			// The negative button, labelled confirm1, sends the delete.
			Dialog alertDialog = new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.notice))
					.setMessage(getResources().getString(R.string.delete_order))
					.setPositiveButton(R.string.titlebar_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									arg0.dismiss();
								}
							})
					.setNegativeButton(R.string.confirm1,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The order is read from the tag at the moment of confirmation
									// and handed to the background handler as the message object.
									MyOrderInfo info = (MyOrderInfo) v.getTag();
									Message msg_delete = new Message();
									msg_delete.what = DELETE_ORDER;
									msg_delete.obj = info;
									sendBackgroundMessage(msg_delete);

									dialog.dismiss();

								}
							}).create();
			alertDialog.show();

			break;
		case R.id.tv_buy:

			List<CourseBean> bean_select = new ArrayList<CourseBean>();
			MyOrderInfo info_order = (MyOrderInfo) v.getTag();

			Intent payIntent = new Intent(getActivity(), CoursePayActivity.class);
			CourseBean bean = new CourseBean();
			bean.setcName(info_order.getTitle());
			// amount is a string and must parse as a double, or parseDouble throws
			// NumberFormatException. The same value is sent as the single course's price and as
			// paymoney.
			bean.setPrice(Double.parseDouble(info_order.getAmount()));
			bean_select.add(bean);

			payIntent.putParcelableArrayListExtra("coursebean",
					(ArrayList<? extends Parcelable>) bean_select);
			payIntent.putExtra("paymoney",
					Double.parseDouble(info_order.getAmount()));
			payIntent.putExtra("orderinfo", (Parcelable) info_order);
			// Started for a result so that onActivityResult can reload the list when the pay
			// screen closes.
			startActivityForResult(payIntent, REQUEST_RECHARGE);

			break;

		}

	}

	@Override
	protected void handleBackgroundMessage(android.os.Message msg) {
		// Sent before the switch for every background message, so a progress dialog is showing
		// while the delete request runs; the DELETE_ result cases dismiss it.
		sendEmptyUiMessage(LOAD_DATA_UI);
		switch (msg.what) {
		case DELETE_ORDER:
			MyOrderInfo info = (MyOrderInfo) msg.obj;
			Message msg_delete = Message.obtain();

			DeleteOrderHttpTask task = new DeleteOrderHttpTask();
			DeleteOrderHttpTask.DeleteOrderHttpResponse response = task.request(userId,
					info.getId(), token, serverurl);
			// Only success carries the server's message as obj. Failure carries none and shows a
			// fixed text instead.
			if (response != null && response.isOk()) {
				msg_delete.what = DELETE_SUCCESSFUL;
				msg_delete.obj = response.getMsg();
			} else {
				msg_delete.what = DELETE_FAILE;
			}
			sendUiMessage(msg_delete);

			break;

		}

	}

	@Override
	protected void handleUiMessage(android.os.Message msg) {
		switch (msg.what) {
		case DELETE_FAILE:
			// The isFinishing check skips the dismiss call when the activity is closing.
			if (progressDialog != null && !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			showToast("删除失败");
			break;

		case DELETE_SUCCESSFUL:
			if (progressDialog != null && !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			String msg_delete = (String) msg.obj;
			showToast(msg_delete);

			// Reloads the list from the server so the deleted order disappears.
			forceLoad();

			break;
		case CREATE_ORDER_SUCCESS:
			if (progressDialog != null && !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			// Expects pay_money, a bean_select list and orderinfo in the message data. The pay
			// screen opens only when the list is not empty.
			Bundle msgCreate = msg.getData();
			double pay_money = msgCreate.getDouble("pay_money", 0);
			List<CourseBean> createList = msgCreate
					.getParcelableArrayList("bean_select");
			MyOrderInfo mInfo = msgCreate.getParcelable("orderinfo");
			if (createList.size() > 0) {
				startActivityPay(createList, pay_money, mInfo);

			}

			break;
		case CREATE_ORDER_FAILE:
			if (progressDialog != null && !getActivity().isFinishing()) {
				progressDialog.dismiss();
			}
			showToast("创建订单失败");
			break;

		case LOAD_DATA_UI:
			// Each LOAD_DATA_UI creates a new dialog and stores it in progressDialog, which the
			// result cases dismiss.
			progressDialog = new CustomProgressDialog(getActivity(),
					getString(R.string.create_order), true);
			progressDialog.show();
			break;

		}
	}

	/**
	 * Opens the pay screen without asking for a result, unlike the tv_buy path, so returning from
	 * it does not trigger a reload.
	 */
	private void startActivityPay(List<CourseBean> bean_select,
			double pay_money, MyOrderInfo mInfo) {
		Intent intent = new Intent(getActivity(), CoursePayActivity.class);
		intent.putParcelableArrayListExtra("coursebean",
				(ArrayList<? extends Parcelable>) bean_select);
		intent.putExtra("paymoney", pay_money);
		intent.putExtra("orderinfo", (Parcelable) mInfo);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_RECHARGE:// 从支付页返回，刷新数据
			// The reload runs whatever resultCode the pay screen returned.
			forceLoad();
			break;
		}
	}
}
