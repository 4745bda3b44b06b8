/*
 * Binds a list of CourseBean to rows of the pay_item layout for a ListView, caching each row's
 * child views in a ViewHolder kept in the row's tag so recycled rows skip the lookups. getView
 * reads the bean at the row's position and shows its image, course and teacher names, a price
 * rounded to two decimals or a free label, a count, a validity period and a state label. The
 * checkbox shows the bean's checked flag, and the boolean given to the constructor decides once,
 * for the adapter's whole life, whether checkboxes are visible. The list is stored by reference,
 * so changes made to it show after notifyDataSetChanged.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class SquareAccountListAdater extends BaseAdapter {
	private List<CourseBean> bean;
	private LayoutInflater mInflater = null;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	//差异化处理 用于显示复选框checkbox
	private boolean isVisiable = false;

	/**
	 * The isVisiable flag is fixed here and has no setter, so switching checkbox visibility needs
	 * a new adapter; image options are built once from R.drawable.tempimg and shared by every row.
	 */
	public SquareAccountListAdater(Context ctx, List<CourseBean> bean,boolean isVisiable) {
		this.bean = bean;
		this.isVisiable = isVisiable;
		imgLoader = ImageLoader.getInstance();
		this.options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
		this.mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
  
	public int getCount() {
		// A null list counts as zero rows, so the list shows empty instead of the adapter reading
		// from it.
		return bean == null ? 0 :bean.size();
	}

	public Object getItem(int position) {
		return bean.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so an id follows the slot, not the course, when the
		// list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		// Inflating with the parent and false gives the row its parent's layout params without
		// attaching it, as the ListView attaches rows itself.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pay_item, parent, false);
			holder.cName = (TextView) convertView.findViewById(R.id.cName);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.iv_checkbox = (CheckBox) convertView
					.findViewById(R.id.iv_checkbox);
			holder.tv_course_price = (TextView) convertView
					.findViewById(R.id.tv_course_price);
			holder.tName = (TextView) convertView.findViewById(R.id.tName);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.tv_course_state = (TextView) convertView
					.findViewById(R.id.tv_course_state);
			holder.iv_course_valid_date = (TextView) convertView
					.findViewById(R.id.iv_course_valid_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseBean course = (CourseBean) getItem(position);//显示数据
		// Avatars beginning with "http" are loaded as full URLs; any other value is taken as a
		// file name on the server, so "a.png" becomes SERVER_HOST + "/files/a.png".
		if(course.getAvatar().startsWith("http")){
		imgLoader.displayImage(course.getAvatar(), holder.avatar,options,null);
		}else{
		imgLoader.displayImage(AppContext.SERVER_HOST + "/files/"+course.getAvatar(), holder.avatar,options ,null);
		}
		holder.cName.setText(course.getcName());
		// Concatenating with "" hands setText a String whatever gettName returns; a null reference
		// becomes the text "null".
		holder.tName.setText(course.gettName() + "");

		double price_temp = course.getPrice();
		// Checked state and visibility are set on every bind, because a recycled row would
		// otherwise keep the previous course's values.
		holder.iv_checkbox.setChecked(course.isChecked());
		if(isVisiable){
			holder.iv_checkbox.setVisibility(View.VISIBLE);
		}else{
			holder.iv_checkbox.setVisibility(View.GONE);
		}
		// A price of zero or less shows the free string instead of an amount.
		if (price_temp > 0) {
			//保留两位小数
			BigDecimal b  =  new  BigDecimal(price_temp);
			// Rounds half up to two places, then back to a double, so 19.999 becomes 20.0 and is
			// shown as "￥20.0", since the double drops trailing zeros.
			double temp = b.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
			
			holder.tv_course_price.setText("￥"+String.valueOf(temp));
		} else {
			holder.tv_course_price.setText(R.string.course_price_free);
		}
		holder.num.setText(String.valueOf(course.getNum()));
		
		holder.iv_course_valid_date.setText(course.getValidatePeroid());
		// Calling equals on the constant means a null status falls to the last branch; that branch
		// sets GONE so a recycled row loses an old label.
		if ("unStart".equals(course.getValidStatus())) {
			holder.tv_course_state.setVisibility(View.VISIBLE);
			holder.tv_course_state.setText("未开始");
		} else if ("finished".equals(course.getValidStatus())) {
			holder.tv_course_state.setVisibility(View.VISIBLE);
			holder.tv_course_state.setText("已过期");
		} else {
			holder.tv_course_state.setVisibility(View.GONE);
		}
       return convertView;
	}

	private class ViewHolder {
		public TextView tName;
		public TextView cName;
		public TextView iv_course_valid_date;
		public TextView tv_course_price;
		public TextView tv_course_state;
		public CheckBox iv_checkbox;
		public ImageView avatar;
		public TextView num;
	}
}
