/*
 * Shows a growing list of BaseBean names, each in a row inflated from fragment_test with its name
 * in tv_warning. addDatas appends items and redraws, and getDatas exposes the held list. getItem
 * and getItemId return null and 0, so rows can be reached only through getDatas or getView.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class SlidingDataAdapter extends MBaseDataAdapter {

	/**
	 * Starts empty and only grows. No method removes or replaces items.
	 */
	private List<BaseBean> list_sliding_Data = new ArrayList<BaseBean>();
	protected LayoutInflater mInflater;
	private Context mContext;

	public SlidingDataAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list_sliding_Data != null ? list_sliding_Data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The row and holder being bound are kept in fields shared across getView calls. Each call
	 * overwrites both, so they hold only the most recently bound row.
	 */
	View item = null;
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused only if it is a RelativeLayout. Any other view is ignored and
		// a new row is inflated.
		if( convertView != null  && convertView instanceof RelativeLayout){
			item = convertView;
			holder  = (ViewHolder) item.getTag();
		} else {
			item = mInflater
					.inflate(  R.layout.fragment_test,
							null);
			holder = new ViewHolder();
			holder.title = (TextView) item.findViewById(R.id.tv_warning);
			item.setTag(holder);
		}
		// Concatenating "" prints a null name as "null".
		holder.title.setText( list_sliding_Data.get(position).getName()+"");
		return item;
	}

	@Override
	public void addDatas(List<BaseBean> list) {
		// A null or empty list is ignored, and no redraw happens.
		if (list != null && list.size() > 0) {
			list_sliding_Data.addAll(list);
			notifyDataSetChanged();
		}
		
	}

	@Override
	public List<BaseBean> getDatas() {
		// Returns the held list itself. Changes a caller makes to it show up on the next redraw.
		return list_sliding_Data;
	}

	class ViewHolder {
		TextView title;
	}

}
