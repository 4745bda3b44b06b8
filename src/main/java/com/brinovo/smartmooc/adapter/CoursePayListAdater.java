/*
 * Lists the courses being paid for, one row per course showing its name and either a rounded price
 * or a free label.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseBean;

import java.math.BigDecimal;
import java.util.List;

public class CoursePayListAdater extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Held by reference from the constructor; nothing in this adapter replaces or extends it.
     */
    private List<CourseBean> bean;

    public CoursePayListAdater(Context context, List<CourseBean> bean) {

        this.bean = bean;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list yields zero rows, so getItem is never called on it.
     */
    public int getCount() {
        return bean != null ? bean.size() : 0;
    }

    public Object getItem(int position) {

        return bean.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.course_pay_item, parent,
                    false);
            // 课程名
            holder.cName = (TextView) convertView.findViewById(R.id.cName);
            // 课程收费金额
            holder.isFree = (TextView) convertView.findViewById(R.id.isFree);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CourseBean courseBean = (CourseBean) getItem(position);

        holder.cName.setText(courseBean.getcName());

        double price = courseBean.getPrice();
        // Positive prices are rounded half-up to two decimals and printed as a double, so 5.5
        // shows as ￥5.5. Zero or below shows the free label string.
        if (price > 0) {
            double price_temp = new BigDecimal(price).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue();
            holder.isFree.setText("￥" + String.valueOf(price_temp));
        } else {
            holder.isFree.setText(R.string.course_price_free);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView cName;
        public TextView isFree;
    }
}
