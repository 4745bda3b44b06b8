/*
 * Shows a list of favourite courses with thumbnail, title, teacher, learner count, intro and
 * price, plus an edit mode with a per-row check icon. The three option overloads drive that mode.
 * option() switches edit mode on or off, option(int) flips one course's checked flag, and
 * option(boolean) checks every course and returns their ids. Each of them calls
 * notifyDataSetChanged, so getView redraws the icons from the checked flag stored on each
 * MyCourseBean. getCreatTime reads the last course's create time for the caller.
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
import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends BaseAdapter {
	private List<MyCourseBean> courseBeans = new ArrayList<MyCourseBean>();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ImageLoader imgLoader;
	private DisplayImageOptions options;
	private String serverURL;
	/**
	 * Edit mode flag, false at start. While it is false, getView hides the check icon and clears
	 * the checked flag of each course it draws.
	 */
	private boolean option;
	private class ViewHolder {
		public TextView tv_course_title, iv_course_description;
		public TextView tv_course_teacher, tv_learner_number;
		public TextView tv_course_price;
		public ImageView iv_course_thumbnail;
		public ImageView iv_checkbox;
	}

	public FavoritesAdapter(Context context, List<MyCourseBean> courseInfos, String serverURL) {
		mContext = context;
		// The adapter keeps the caller's list object itself. addData later appends into that same
		// list.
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
	 * If no list is held yet, the passed list is adopted as is. Otherwise its items are appended.
	 * Passing null in the append case throws from addAll.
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
	 * Returns the createTime of the last item in list order, or null when the list is null or
	 * empty.
	 */
	public String getCreatTime() {
		if (courseBeans != null && !(courseBeans.isEmpty())) {
			return courseBeans.get(getCount() - 1).getCreateTime();
		}
		return null;
	}
	
	/**
	 * Toggles edit mode and returns the new state. When the mode turns off, checked flags are
	 * cleared only as rows are redrawn, not for items that are never drawn.
	 */
	public boolean option() {
		option=!option;
		notifyDataSetChanged();
		return option;
	}
	/**
	 * Flips and returns the checked flag of the course at this position, then redraws so its icon
	 * updates.
	 */
	public boolean option(int position) {
		MyCourseBean myCourseBean = courseBeans.get(position);
		boolean checked=!myCourseBean.isChecked();
		myCourseBean.setChecked(checked);
		notifyDataSetChanged();
		return checked;
	}
	/**
	 * The argument is not read. Every course is marked checked, and its id is added in list order;
	 * for example, three courses give three ids. An empty list returns an empty id list.
	 */
	public List<String> option(boolean selectAll) {
		List<String> ids=new ArrayList<String>();
		int sum=courseBeans.size();
		for (int i = 0; i < sum; i++) {
			MyCourseBean myCourseBean = courseBeans.get(i);
			ids.add(myCourseBean.getId());
			myCourseBean.setChecked(true);
		}
		notifyDataSetChanged();
		return ids;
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

	/**
	 * A null list yields a fresh empty list that is not stored, so adding to it does not change
	 * the adapter.
	 */
	public List<MyCourseBean> getData() {
		return courseBeans == null ? new ArrayList<MyCourseBean>() : courseBeans;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.course_list_favorites_item, parent, false);
			holder = new ViewHolder();
			holder.tv_course_title = (TextView) convertView
					.findViewById(R.id.tv_course_title);
			holder.iv_checkbox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
			holder.iv_course_thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_course_thumbnail);
			holder.iv_course_description = (TextView) convertView
					.findViewById(R.id.iv_course_description);
			holder.tv_course_teacher = (TextView) convertView
					.findViewById(R.id.tv_course_teacher);
			holder.tv_learner_number = (TextView) convertView
					.findViewById(R.id.tv_learner_number);
			holder.tv_course_price = (TextView) convertView
					.findViewById(R.id.tv_course_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyCourseBean courseBean = (MyCourseBean) getItem(position);
		// The thumbnail URL is serverURL + "/files/" + avatar. The tempimg drawable is the
		// placeholder configured through ImageLoaderPartner.
		imgLoader.displayImage(serverURL + "/files/" + courseBean.getAvatar(),
				holder.iv_course_thumbnail, options, null);

		holder.tv_course_title.setText(courseBean.getcName());
		holder.tv_course_teacher.setText(courseBean.gettName());
		// Recycled rows need both branches. Visibility and the icon are set on every bind so a
		// reused view never keeps the state of the row it showed before.
		if(option){
			holder.iv_checkbox.setImageResource(courseBean.isChecked()?R.drawable.radio_btn_checked:R.drawable.radio_btn_unchecked);
			holder.iv_checkbox.setVisibility(View.VISIBLE);
		}else{
			courseBean.setChecked(false);
			holder.iv_checkbox.setVisibility(View.GONE);
		}
		double price = courseBean.getPrice();
		// Prices are rounded half-up to two decimals through BigDecimal, then printed with
		// String.valueOf, so trailing zeros are dropped. For example, 19.999 rounds to 20.00 and
		// shows as "￥20.0". Zero or negative prices show the course_price_free string instead.
		if (price > 0) {
			BigDecimal price_temp = new BigDecimal(price);
			double temp = price_temp.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			holder.tv_course_price.setText("￥" + String.valueOf(temp));
		} else {
			holder.tv_course_price.setText(R.string.course_price_free);
		}
		holder.tv_learner_number.setText(String.valueOf(courseBean.getNum()));
		holder.iv_course_description.setText(courseBean.getIntro());
		return convertView;
	}
}
