/*
 * Sub-category list that takes row creation from CategoryFirstAdapter and starts with no
 * selection. Its setData sets the list and the selected index before a single
 * notifyDataSetChanged.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.widget.TextView;

import com.brinovo.smartmooc.entity.CourseCategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类二级列表: one row per sub-category name; the selected row (if any) is highlighted.
 */
public class CategorySecondAdapter extends CategoryFirstAdapter {

	public CategorySecondAdapter(Context context) {
		super(context);
		// -1: nothing selected.
		mSelect = -1;
	}

	/**
	 * With -1, or any index outside the list, every row is drawn unselected, because no position
	 * in getView matches.
	 */
	public void setData(List<CourseCategoryBean> data, int selectedIndex) {
		mData = data == null ? new ArrayList<CourseCategoryBean>() : data;
		mSelect = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	protected void style(TextView tv, boolean selected) {
		tv.setTextSize(14);
		tv.setBackgroundColor(0xFFFFFFFF);
		tv.setTextColor(selected ? 0xFF2A8BD8 : 0xFF666666);
	}
}
