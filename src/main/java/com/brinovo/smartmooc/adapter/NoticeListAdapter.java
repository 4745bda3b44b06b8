/*
 * Shows notices as two-line rows built in code. The constructor and upData replace the backing
 * list, and addData appends to it. getView reuses rows through a ViewHolder kept in each row's
 * tag.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.entity.NoticeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表: title and time of each notice.
 */
public class NoticeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<NoticeItem> mData;

	public NoticeListAdapter(Context context, List<NoticeItem> data) {
		mContext = context;
		mData = data == null ? new ArrayList<NoticeItem>() : data;
	}

	/** Replaces the list (first page). */
	public void upData(List<NoticeItem> data) {
		mData = data == null ? new ArrayList<NoticeItem>() : data;
		notifyDataSetChanged();
	}

	/** Appends a further page. */
	public void addData(List<NoticeItem> data) {
		if (data != null) {
			// Appends in place to the list last handed in, so the caller's own list object grows
			// as well.
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps references to a row's two TextViews; stored with setTag so a recycled row is refilled
	 * without being rebuilt.
	 */
	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_time;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 12 dp converted to pixels; at density 3.0 the padding is 36 px.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.tv_name = new TextView(mContext);
			holder.tv_name.setTextSize(16);
			holder.tv_name.setTextColor(0xFF333333);
			row.addView(holder.tv_name);
			holder.tv_time = new TextView(mContext);
			holder.tv_time.setTextSize(12);
			holder.tv_time.setTextColor(0xFF999999);
			row.addView(holder.tv_time);
			convertView = row;
			convertView.setTag(holder);
		} else {
			// Every row this adapter creates carries a ViewHolder tag, so this cast holds for
			// recycled rows.
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeItem item = mData.get(position);
		holder.tv_name.setText(item.getName());
		holder.tv_time.setText(item.getTime() == null ? "" : item.getTime());
		// A null time hides the second line; the text is still cleared first, so a recycled row
		// never keeps an earlier notice's time.
		holder.tv_time.setVisibility(item.getTime() == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
