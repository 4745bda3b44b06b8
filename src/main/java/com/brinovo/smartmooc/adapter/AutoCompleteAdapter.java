/*
 * List adapter for an autocomplete dropdown of colleges: each row shows a college's trimmed name
 * and a logo loaded asynchronously by the shared ImageLoader. The list reference is held, not
 * copied, and can be swapped by chageData, which refreshes the view, or by setData, which leaves
 * calling notifyDataSetChanged to the caller.
 */
package com.brinovo.smartmooc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CollegesInfo;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AutoCompleteAdapter extends BaseAdapter {
	private Activity context;
	private List<CollegesInfo> filterList;
	private LayoutInflater mInflater;
	private View item = null;
	private ViewHolder holder = null;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	public AutoCompleteAdapter(Activity context_s, List<CollegesInfo> history_str,int maxlength) {
		
		context = context_s;
		filterList = history_str;
		imgLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.collegeitem);
		mInflater = (LayoutInflater) context_s.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void chageData(List<CollegesInfo> his){
		this.filterList = his;
		notifyDataSetChanged();
	}
	
	public void setData(List<CollegesInfo> data){
		this.filterList = data;
	}
	
	

	/**
	 * A null list counts as empty, so the adapter can exist before data arrives.
	 */
	public int getCount() {
		return filterList!=null?filterList.size():0;
	}

	public Object getItem(int position) 
	{	
		return filterList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Recycled rows reuse the ViewHolder stored in their tag, and new rows are inflated and tagged
	 * once; the item and holder fields only carry values within a single call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			item = convertView;
			holder = (ViewHolder) item.getTag();
		} else {
			item = mInflater.inflate(R.layout.custom_autocomplete_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) item.findViewById(R.id.text);
			holder.college_logo = (CircleImageView)item.findViewById(R.id.college_logo);
			item.setTag(holder);
		}
		CollegesInfo info = filterList.get(position);
		// displayImage runs on every bind, so a recycled row's image view is pointed at the
		// current college's logo.
		imgLoader.displayImage(info.getLogo(), holder.college_logo, options, null);
		holder.title.setText(info.getName().trim());
		return item;
	}

	class ViewHolder {
		TextView title;
		CircleImageView college_logo;
	}

}
