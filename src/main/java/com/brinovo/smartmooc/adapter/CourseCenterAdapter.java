/*
 * Shows a list of course summaries, one recycled row per course with a thumbnail, title, teacher,
 * price, learner count, recommended badge and intro. setData replaces the list and addData extends
 * it, and each then triggers a redraw. getCreatTime reports the creation time of the last loaded
 * course.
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
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.brinovo.smartmooc.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.List;

public class CourseCenterAdapter extends BaseAdapter {

	private String TAG = "CourseCenterAdapter";
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<CourseBean> courseInfos = null;
	private DisplayImageOptions options;
	private ImageLoader imgLoader;
	/**
	 * Base address for thumbnails; each avatar path is appended to it after a /files/ segment.
	 */
	private String serverURL;

	public CourseCenterAdapter(Context mContext, List<CourseBean> infos,
			String serverURL) {

		this.mContext = mContext;
		this.courseInfos = infos;
		this.serverURL = serverURL;

		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The shared ImageLoader instance loads thumbnails, using display options built from the
		// tempimg drawable.
		this.imgLoader = ImageLoader.getInstance();
		this.options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
	}

	public void setData(List<CourseBean> infos) {

		this.courseInfos = infos;
		notifyDataSetChanged();
	}

	public void addData(List<CourseBean> infos) {

		// A null list is replaced by the incoming one. Otherwise the new courses are appended to
		// the list object already held.
		if (this.courseInfos == null) {
			this.courseInfos = infos;
		} else {
			this.courseInfos.addAll(infos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns null when the list is null or empty. Otherwise it returns the creation time at
	 * getCount() - 1, which is the last index because this adapter has no header row.
	 */
	public String getCreatTime() {

		String createTime = null;

		if (courseInfos != null && !courseInfos.isEmpty()) {
			createTime = courseInfos.get(getCount() - 1).getCreateTime();
		}

		return createTime;
	}

	@Override
	public int getCount() {

		if (courseInfos == null) {
			return 0;
		} else {
			return courseInfos.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return courseInfos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.course_list_common_item,
					parent, false);
			holder = new ViewHolder();
			holder.tv_course_title = (TextView) convertview
					.findViewById(R.id.tv_course_title);
			holder.iv_course_thumbnail = (ImageView) convertview
					.findViewById(R.id.iv_course_thumbnail);
			holder.iv_course_description = (TextView) convertview
					.findViewById(R.id.iv_course_description);
			holder.tv_course_teacher = (TextView) convertview
					.findViewById(R.id.tv_course_teacher);
			holder.tv_learner_number2 = (TextView) convertview
					.findViewById(R.id.tv_learner_number_course_list);
			holder.tv_course_price = (TextView) convertview
					.findViewById(R.id.tv_course_price);
			holder.iv_course_recommender = (ImageView) convertview
					.findViewById(R.id.iv_course_recommender);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}

		CourseBean courseInfo = (CourseBean) getItem(position);

		imgLoader.displayImage(serverURL + "/files/" + courseInfo.getAvatar(),
				holder.iv_course_thumbnail, options, null);

		holder.tv_course_title.setText(courseInfo.getcName());
		holder.tv_course_teacher.setText(courseInfo.gettName());
		double price = courseInfo.getPrice();
		if (price > 0) {
			// Positive prices are rounded half-up to two decimals and then printed as a double, so
			// 19.999 becomes 20.00 and shows as ￥20.0 with no trailing zero. Zero or negative
			// prices show the free label.
			double price_temp = new BigDecimal(price).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
			holder.tv_course_price.setText("￥" + String.valueOf(price_temp));
		} else {
			holder.tv_course_price.setText(R.string.course_price_free);
		}
		if (null != courseInfo) {
			if (null == holder.tv_learner_number2) {
				LogUtil.i(TAG, "null==holder.tv_learner_number2");
			}
			holder.tv_learner_number2.setText((String.valueOf(courseInfo
					.getNum())));
		}

		boolean flag = courseInfo.isRecommended();

		// Both branches set visibility because rows are recycled, and a badge shown for one course
		// must be hidden for the next.
		if (flag) {
			holder.iv_course_recommender.setVisibility(View.VISIBLE);
		} else {
			holder.iv_course_recommender.setVisibility(View.GONE);
		}
		
		holder.iv_course_description.setText(courseInfo.getIntro());

		return convertview;
	}

	public class ViewHolder {
		public TextView tv_course_title;
		public TextView tv_course_price;
		public TextView tv_course_teacher;
		public TextView tv_learner_number2;
		public TextView iv_course_description;
		public ImageView iv_course_thumbnail;
		public ImageView iv_course_recommender;
	}
}
