package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartmooc.entity.CourseCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类二级列表: one row per sub-category name; the selected row (if any) is highlighted.
 */
public class CategorySecondAdapter extends BaseAdapter {

	private Context mContext;
	private List<CourseCategoryBean> mData = new ArrayList<CourseCategoryBean>();
	/** -1 = nothing selected. */
	private int mSelect = -1;

	public CategorySecondAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<CourseCategoryBean> data, int selectedIndex) {
		mData = data == null ? new ArrayList<CourseCategoryBean>() : data;
		mSelect = selectedIndex;
		notifyDataSetChanged();
	}

	public void setSelectType(int position) {
		mSelect = position;
		notifyDataSetChanged();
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
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(14);
			tv.setBackgroundColor(0xFFFFFFFF);
		}
		tv.setText(mData.get(position).getName());
		tv.setTextColor(position == mSelect ? 0xFF2A8BD8 : 0xFF666666);
		return tv;
	}
}
