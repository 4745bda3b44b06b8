/*
 * Lists one type of the user's orders in a pull-to-load list. newInstance stores the user id,
 * order type, token and server address in the arguments, and onCreate copies them into fields
 * before calling super.onCreate. The base class then calls onLoadData with a page number, and each
 * call fetches that page of pageNum orders from serverurl.
 */
package com.brinovo.smartmooc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brinovo.smartmooc.adapter.MyOrderListAdater;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.httptask.MyOrderListHttpTask;
import com.brinovo.smartmooc.pullrefreshlview.ArrayAdapterCompat;
import com.brinovo.smartmooc.pullrefreshlview.SPullLoadListFragmentCompat;

import java.util.List;

/**
 * 
 * 我的订单
 * 
 */
public class MyOrderFragment extends SPullLoadListFragmentCompat<MyOrderInfo> {
	private String userId;
	private String type;
	private String token;
	private String serverurl;
	private int totalPage = 0;
	private static final int pageNum = 10;

	public static MyOrderFragment newInstance(String userUid, String type,
			String newToken, String serverurl) {
		MyOrderFragment orderFragment = new MyOrderFragment();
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
		super.onActivityCreated(savedInstanceState);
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
		// A null or failed response yields null. A page past totalPage also yields null: for
		// example, totalPage 2 with currentPage 3. Every good response refreshes totalPage.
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
		return 101;
	}

	@Override
	protected ArrayAdapterCompat<MyOrderInfo> onCreateListAdapter() {
		return new MyOrderListAdater(getActivity(), false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position includes the list's header views; with one header, position 3 is adapter row 2.
		// Positions at or past the adapter count, such as a footer row, are ignored.
		int realPosition = position - getListView().getHeaderViewsCount();
		if (realPosition >= getAdapter().getCount()) {
			return;
		}

	}

}
