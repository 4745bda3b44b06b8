/*
 * Lists InstalmentsBean options as rows of the dialog_item_valid layout, each with a title, a
 * validity period and a radio button. The chosen row is kept as one index in the adapter, not in
 * the radio buttons: getView checks only the row whose position equals it. setPostion stores a new
 * index and refreshes the list, and getIndex reads the choice back. The index starts at 0, so the
 * first row is checked until another is chosen.
 */
package com.brinovo.smartmooc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.InstalmentsBean;

import java.util.List;

public class ValidPeriodAdapter extends BaseAdapter {
	private List<InstalmentsBean> data;
	private LayoutInflater mInflater;
	private int index =0;
	private Activity context;
	
	public ValidPeriodAdapter(Activity context ,List<InstalmentsBean> data){
		this.context = context;
		this.data = data;
		 mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		// The list given to the constructor must not be null, as its size is read directly.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new  ViewHolder();
			convertView = mInflater.inflate(R.layout.dialog_item_valid, parent,false);
			viewHolder.item_radio =  (RadioButton) convertView.findViewById(R.id.dialog_item_radio);
			viewHolder.item_content =(TextView) convertView.findViewById(R.id.dialog_item_content);
			viewHolder.item_title =  (TextView) convertView.findViewById(R.id.dialog_item_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		InstalmentsBean ins =(InstalmentsBean) getItem(position);
		// A null entry skips binding, so the row keeps whatever a recycled view last showed.
		if(ins!=null){
			viewHolder.item_content.setText(ins.getValidatePeroid());
			viewHolder.item_title.setText(ins.getTitle());
			// Both branches are needed, since a recycled row may still be checked from the row it
			// showed before.
			if(index==position){
				viewHolder.item_radio.setChecked(true);
			}else{
				viewHolder.item_radio.setChecked(false);
			}
		}
		return convertView;
	}
	/**
	 * 设置相应的选项的索引
	 * @param index
	 */
	public void setPostion(int index) {
		// Refreshing makes every visible row run getView again, so the old row is unchecked and
		// the new one checked.
		this.index = index;
		notifyDataSetChanged();
	}
	/**
	 * 获得相应的索引
	 */
	public int getIndex(){
		return this.index;
	}
	private class ViewHolder{
		public RadioButton item_radio;
		public TextView item_title;
		public TextView item_content;
	}
	
}
