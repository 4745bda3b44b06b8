/*
 * Fills the rows of an order list from MyOrderInfo items held by SArrayAdapter, showing order
 * number, title and total amount. A flag fixed at construction decides whether each row also shows
 * a buy button and a delete icon. Both controls carry their row's order as the view tag and share
 * one click listener set by setPayOnClickListener. A handler can therefore tell the rows apart
 * with getTag and by view id.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.MyOrderInfo;
import com.brinovo.smartmooc.pullrefreshlview.SArrayAdapter;

/**
 * 我的订单界面
 * 
 */
public class MyOrderListAdater extends SArrayAdapter<MyOrderInfo> {
	private Context context;
	/**
	 * When true, every row shows the buy and delete controls. When false, both are hidden.
	 */
	private boolean isCreate = false;

	public MyOrderListAdater(Context c, boolean isCreate) {
		super(c);
		context = c;
		this.isCreate = isCreate;
	}

	private class ViewHolder {
		public TextView tv_order_id;
		public TextView tv_title;
		public TextView tv_total_money;
		public ImageView iv_delete;
		public TextView tv_buy;

	}
	
	/**
	 * One listener serves the buy and delete controls of every row. Set it before rows are bound,
	 * because getView attaches it only when it is non-null.
	 */
	private View.OnClickListener onClickListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.my_order_fragment,
					null);
			holder.tv_order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.tv_total_money = (TextView) convertView.findViewById(R.id.tv_total_money);
			holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches so a recycled row does not keep the controls'
		// previous state.
		if (isCreate) {
			holder.tv_buy.setVisibility(View.VISIBLE);
			holder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.tv_buy.setVisibility(View.GONE);
			holder.iv_delete.setVisibility(View.GONE);
		}
		MyOrderInfo myorderBean = getItem(position);
		holder.tv_order_id.setText(context.getResources().getString(R.string.orderno_name) + myorderBean.getOrderNo());
		// Concatenating "" turns a null title into the text "null" instead of passing null to
		// setText.
		holder.tv_title.setText(myorderBean.getTitle() + "");
		holder.tv_total_money.setText(context.getResources().getString(R.string.summation) + myorderBean.getAmount());
		// Tags are refreshed on every bind, so a reused row's controls always point at the order
		// now shown, not the one they showed before.
		holder.iv_delete.setTag(myorderBean);
		holder.tv_buy.setTag(myorderBean);
		if (onClickListener != null) {
			holder.iv_delete.setOnClickListener(onClickListener);
			holder.tv_buy.setOnClickListener(onClickListener);
		}
		return convertView;
	}

	public void setPayOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

}
