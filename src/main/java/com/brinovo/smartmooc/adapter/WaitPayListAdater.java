/*
 * Shows CourseBean items from its SArrayAdapter base as pay_item rows, with the same fields and
 * the same ViewHolder reuse as the square-account list. Here checkbox visibility is a runtime
 * switch: setSelect stores the flag and refreshes, and each bind shows or hides the checkbox by
 * it. Each row's checkbox follows the bean's checked flag, the price is rounded to two decimals or
 * shown as free, and a state label appears only for not-started or finished courses. The avatar
 * value is passed to the image loader unchanged.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.pullrefreshlview.SArrayAdapter;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;

public class WaitPayListAdater extends SArrayAdapter<CourseBean> {
	private boolean isSelect = false;

	/**
	 * Refreshing re-binds every visible row, so all checkboxes appear or hide together.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
		this.notifyDataSetChanged();
	}

	public boolean isSelect() {
		return isSelect;
	}

	private ImageLoader imgLoader;
	private DisplayImageOptions options;

	public WaitPayListAdater(Context context) {
		super(context);
		imgLoader = ImageLoader.getInstance();
		this.options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.getLayoutInflater().inflate(R.layout.pay_item,
					null);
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
		CourseBean course = getItem(position);
		// The avatar is used exactly as stored, with no server prefix added.
		imgLoader.displayImage(course.getAvatar(), holder.avatar, options, null);
		holder.cName.setText(course.getcName());
		holder.tName.setText(course.gettName() + "");

		double price_temp = course.getPrice();
		// Visibility and checked state are set on every bind so recycled rows don't keep another
		// course's state.
		if (isSelect) {
			holder.iv_checkbox.setVisibility(View.VISIBLE);
		} else {
			holder.iv_checkbox.setVisibility(View.GONE);
		}
		holder.iv_checkbox.setChecked(course.isChecked());

		// A price of zero or less shows the free string.
		if (price_temp > 0) {

			BigDecimal b  =  new  BigDecimal(price_temp);
			// Rounds half up to two places, then back to a double: 5.005 would not keep a trailing
			// zero, and 3.1 shows as "￥3.1".
			double temp  =  b.setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_course_price.setText("￥"+String.valueOf(temp));
		} else {
			holder.tv_course_price.setText(R.string.course_price_free);
		}
		holder.num.setText(String.valueOf(course.getNum()));
		holder.iv_course_valid_date.setText(course.getValidatePeroid());
		
		// A null or other status falls to GONE, which also clears a label left on a recycled row.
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
