/*
 * Lists course packages, each row showing a thumbnail, title, course count, discounted price and
 * the original price struck through. upData replaces the list and addData appends to it, and each
 * then triggers a redraw. Thumbnails load through the shared ImageLoader with options built from
 * the tempimg drawable, and the form of the avatar path decides whether the server URL is
 * prefixed.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CoursePackageBean;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoursePackageAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private List<CoursePackageBean> data;
    private Context mContext;

    /**
     * Prefixed directly to relative avatar paths, with no separator added between them.
     */
    private String serverUrl;

    private DisplayImageOptions options;

    private ImageLoader imgLoader;

    public CoursePackageAdapter(Context context,
            List<CoursePackageBean> data, String url) {
        mContext = context;
        this.data = data;
        this.serverUrl = url;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void upData(List<CoursePackageBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, so a list must already have come from the constructor or
     * upData; if the list is null, this throws NullPointerException.
     */
    public void addData(List<CoursePackageBean> data) {

        this.data.addAll(data);
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.course_package_list_item,
                    parent, false);
            holder = new ViewHolder();
            // 头像
            holder.iv_course_thumbnail = (ImageView) convertView
                    .findViewById(R.id.iv_course_thumbnail);
            // 是否推荐
            holder.iv_course_recommender = (ImageView) convertView
                    .findViewById(R.id.iv_course_recommender);
            // 课程套餐标题
            holder.tv_course_title = (TextView) convertView
                    .findViewById(R.id.tv_course_title);
            // 课程数
            holder.tv_course_num = (TextView) convertView
                    .findViewById(R.id.tv_course_num);
            // 折扣价
            holder.tv_discount_price = (TextView) convertView
                    .findViewById(R.id.tv_discount_price);
            // 原价
            holder.tv_course_price = (TextView) convertView
                    .findViewById(R.id.tv_course_price);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CoursePackageBean bean = (CoursePackageBean) getItem(position);

        if (bean != null) {
            // Avatars that begin with http, which also covers https, are used as full URLs.
            // Anything else is taken as relative to serverUrl; for example, /img/a.png loads from
            // serverUrl + /img/a.png.
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                if (bean.getAvatar().startsWith("http")) {
                    imgLoader.displayImage(bean.getAvatar(),
                            holder.iv_course_thumbnail, options, null);
                } else {
                    imgLoader.displayImage(serverUrl + bean.getAvatar(),
                            holder.iv_course_thumbnail, options, null);
                }
            } else {
                // With no avatar, any load still pending for this recycled view is cancelled
                // first, so it cannot later overwrite the placeholder set next.
                imgLoader.cancelDisplayTask(holder.iv_course_thumbnail);
                holder.iv_course_thumbnail.setImageResource(R.drawable.tempimg);
            }
            holder.tv_course_title.setText(bean.getTitle());
            holder.tv_course_num.setText(bean.getCourseNum());
            // Both prices use the same price string resource, with the value passed as its format
            // argument.
            holder.tv_discount_price.setText(mContext
                    .getResources().getString(R.string.price,
                            bean.getDiscountPrice()));
            holder.tv_course_price.setText(mContext
                    .getResources().getString(R.string.price,
                            bean.getPrice()));

            // The strike-through flag is ORed into the existing paint flags so that other flags
            // stay set. Setting it again on a recycled row changes nothing.
            holder.tv_course_price.getPaint().setFlags(
                    holder.tv_course_price.getPaint().getFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        return convertView;
    }

    private class ViewHolder {

        // 头像
        public ImageView iv_course_thumbnail;
        // 是否推荐
        public ImageView iv_course_recommender;
        // 课程套餐标题
        public TextView tv_course_title;
        // 课程数
        public TextView tv_course_num;
        // 折扣价
        public TextView tv_discount_price;
        // 原价
        public TextView tv_course_price;

    }
}
