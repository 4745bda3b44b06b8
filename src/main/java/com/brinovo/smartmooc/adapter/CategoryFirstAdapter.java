/*
 * Feeds a list with one text row per category. mSelect holds the highlighted position. Both
 * setData and setSelectType call notifyDataSetChanged, so the list redraws and getView applies
 * style again to every visible row. CategorySecondAdapter reuses this row building and overrides
 * only the styling and the starting selection.
 */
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
 * 课程分类一级列表: one row per category name; the selected row is white, the others grey.
 */
public class CategoryFirstAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * setData swaps a null list for an empty one, so getCount returns 0 instead of throwing.
	 */
	protected List<CourseCategoryBean> mData = new ArrayList<CourseCategoryBean>();
	/**
	 * Compared with each row's position in getView; 0 highlights the first row until setSelectType
	 * is called.
	 */
	protected int mSelect = 0;

	public CategoryFirstAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<CourseCategoryBean> data) {
		mData = data == null ? new ArrayList<CourseCategoryBean>() : data;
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
		// The cast holds for recycled rows because getView only ever returns TextViews.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// Converts 14 dp to pixels: at density 2.0 the padding is 28 px.
			int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
		}
		tv.setText(mData.get(position).getName());
		style(tv, position == mSelect);
		return tv;
	}

	/** Recycled rows keep their old colours, so both branches set them. */
	protected void style(TextView tv, boolean selected) {
		tv.setTextSize(15);
		if (selected) {
			tv.setBackgroundColor(0xFFFFFFFF);
			tv.setTextColor(0xFF2A8BD8);
		} else {
			tv.setBackgroundColor(0xFFF0F0F0);
			tv.setTextColor(0xFF333333);
		}
	}
}
