/*
 * Shows the user's enrolled courses with thumbnail, title, teacher, learner count, validity period
 * and a status label. The list can be replaced with setData or extended with addData, and each
 * call triggers a redraw. getCreatTime reads the create time of the last course for the caller.
 * getView recycles rows through a ViewHolder kept in the view tag and fills every field on each
 * bind.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.MyCourseBean;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class MyCourseAdapter extends BaseAdapter {
	/**
	 * Stays null until the constructor assigns the caller's list. getCount treats null as empty.
	 */
	private List<MyCourseBean> courseBeans = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private String serverURL;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;

	private class ViewHolder {
		public TextView tv_course_title, iv_course_valid_date;
		public TextView tv_course_teacher, tv_learner_number;
		public TextView tv_course_price, tv_course_state;
		public ImageView iv_course_thumbnail;
	}

	public MyCourseAdapter(Context context, List<MyCourseBean> courseInfos, String serverURL) {
		mContext = context;
		courseBeans = courseInfos;
		this.serverURL = serverURL;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
	}

	public void setData(List<MyCourseBean> courseInfos) {
		courseBeans = courseInfos;
		notifyDataSetChanged();
	}

	/**
	 * When nothing is held, the given list is adopted. Otherwise its items are appended into the
	 * held list, which is the same object the caller passed in.
	 */
	public void addData(List<MyCourseBean> courseInfos) {
		if (courseBeans == null) {
			courseBeans = courseInfos;
		} else {
			courseBeans.addAll(courseInfos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the createTime of the last course in list order, or null for a null or empty list.
	 */
	public String getCreatTime() {
		if (courseBeans != null && !(courseBeans.isEmpty())) {
			return courseBeans.get(getCount() - 1).getCreateTime();
		}
		return null;
	}

	@Override
	public int getCount() {
		return courseBeans == null ? 0 : courseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return courseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false lets the row keep its layout params
			// from the XML without being added to the list yet.
			convertView = mInflater.inflate(R.layout.item_my_course_learn,
					parent, false);
			holder = new ViewHolder();
			holder.tv_course_title = (TextView) convertView
					.findViewById(R.id.tv_course_title);

			holder.iv_course_thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_course_thumbnail);
			holder.iv_course_valid_date = (TextView) convertView
					.findViewById(R.id.iv_course_valid_date);
			holder.tv_course_teacher = (TextView) convertView
					.findViewById(R.id.tv_course_teacher);
			holder.tv_learner_number = (TextView) convertView
					.findViewById(R.id.tv_learner_number_course_list);

			holder.tv_course_price = (TextView) convertView
					.findViewById(R.id.tv_course_price);
			holder.tv_course_state = (TextView) convertView
					.findViewById(R.id.tv_course_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCourseBean courseBean = (MyCourseBean) getItem(position);
		// The thumbnail URL is serverURL + "/files/" + avatar, with tempimg as the placeholder
		// from ImageLoaderPartner's options.
		imgLoader.displayImage(serverURL + "/files/" + courseBean.getAvatar(), holder.iv_course_thumbnail, options, null);
		holder.tv_course_title.setText(courseBean.getcName());
		holder.tv_course_teacher.setText(courseBean.gettName());
		double price = courseBean.getPrice();
		// Both branches set the price view to GONE, so no price is shown. The positive branch
		// still formats the text, rounding half-up to two decimals; for example, 9.5 becomes
		// "￥9.5".
		if (price > 0) {
			BigDecimal price_temp = new BigDecimal(price);
			double temp = price_temp.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			holder.tv_course_price.setText("￥" + String.valueOf(temp));
			holder.tv_course_price.setVisibility(View.GONE);
		} else {
			holder.tv_course_price.setVisibility(View.GONE);
		}
		holder.tv_learner_number.setText(String.valueOf(courseBean.getNum()));
		holder.iv_course_valid_date.setText(courseBean.getValidatePeroid());

		// "unStart" shows 未开始 (not started) and "finished" shows 已过期 (expired). Any other status,
		// including null, hides the label. Calling equals on the literal keeps a null status from
		// throwing. Visibility is set in every branch because rows are recycled.
		if ("unStart".equals(courseBean.getValidStatus())) {
			holder.tv_course_state.setVisibility(View.VISIBLE);
			holder.tv_course_state.setText("未开始");
		} else if ("finished".equals(courseBean.getValidStatus())) {
			holder.tv_course_state.setVisibility(View.VISIBLE);
			holder.tv_course_state.setText("已过期");
		} else {
			holder.tv_course_state.setVisibility(View.GONE);
		}
		return convertView;
	}

}
