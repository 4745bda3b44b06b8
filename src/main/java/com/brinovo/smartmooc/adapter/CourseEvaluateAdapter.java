/*
 * Lists course reviews under a header row that shows a total review count supplied by the caller.
 * Position 0 is the header, whose item is the boxed totalNum, and positions 1..n map to review
 * n-1; each positional method applies the same one-row shift. setData replaces both the reviews
 * and the total, addData appends reviews and overwrites the total, and each then triggers a
 * redraw. Review rows show a rating in a RateView, the creation time, the reviewer name with a
 * fallback, and the review text.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseEvaluateBean;
import com.brinovo.smartmooc.view.RateView;

import java.util.List;

public class CourseEvaluateAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<CourseEvaluateBean> evaluateBeans = null;
    /**
     * Total shown in the header. It comes from the caller, not from the list size, so it can be
     * larger than the number of reviews loaded so far.
     */
    private int totalNum;

    public CourseEvaluateAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 原始数据
     * 
     * @param evaluateBeans
     * @param totalNum
     */
    public void setData(List<CourseEvaluateBean> evaluateBeans, int totalNum) {

        this.evaluateBeans = evaluateBeans;
        this.totalNum = totalNum;

        notifyDataSetChanged();
    }

    /**
     * add more data
     * 
     * @param evaluateBeans
     * @param totalNum
     */
    public void addData(List<CourseEvaluateBean> evaluateBeans, int totalNum) {

        // With no list yet, the incoming one is adopted. Otherwise the reviews are appended to the
        // list object already held.
        if (this.evaluateBeans == null) {

            this.evaluateBeans = evaluateBeans;

        } else {

            this.evaluateBeans.addAll(evaluateBeans);
        }

        // The total is replaced, not added to, so callers pass the full count every time.
        this.totalNum = totalNum;

        notifyDataSetChanged();

    }

    public String getCreatTime() {

        String createTime = null;

        if (evaluateBeans != null && !evaluateBeans.isEmpty()) {
            // getCount() - 2 is the last review's index once the header row is removed: with 5
            // reviews getCount is 6, so index 4 is read.
            createTime = evaluateBeans.get(getCount() - 2).getCreateTime();
        }

        return createTime;
    }

    @Override
    public int getCount() {

        if (evaluateBeans == null) {
            return 0;
        } else {
            // Plus one for the header row; a non-null empty list still shows the header.
            return evaluateBeans.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {

        if (position == 0) {
            // Autoboxed to Integer. getView concatenates it straight into the header text.
            return totalNum;
        } else {
            return evaluateBeans.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;

    }

    @Override
    public int getViewTypeCount() {
        // Separate view types keep header and review views in distinct recycle pools, so the tag
        // casts below always match.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NumberHolder holder_number = null;
        ContentHolder holder_content = null;

        int type = getItemViewType(position);

        if (convertView == null) {

            switch (type) {

                case 0:
                    convertView = mInflater.inflate(
                            R.layout.course_evaluate_num_item, null);

                    holder_number = new NumberHolder();
                    holder_number.tv_evaluate_sum = (TextView) convertView
                            .findViewById(R.id.tv_evaluate_sum);

                    convertView.setTag(holder_number);

                    break;

                case 1:
                    convertView = mInflater.inflate(
                            R.layout.course_evaluate_item, parent, false);

                    holder_content = new ContentHolder();

                    holder_content.rv_evaluate_rate = (RateView) convertView
                            .findViewById(R.id.rv_evaluate_rate);
                    holder_content.tv_evaluate_time = (TextView) convertView
                            .findViewById(R.id.tv_evaluate_time);
                    holder_content.tv_evaluate_user = (TextView) convertView
                            .findViewById(R.id.tv_evaluate_user);
                    holder_content.tv_evaluate_content = (TextView) convertView
                            .findViewById(R.id.tv_evaluate_content);

                    convertView.setTag(holder_content);

                    break;

                default:
                    break;
            }

        } else {
            switch (type) {

                case 0:
                    holder_number = (NumberHolder) convertView.getTag();
                    break;

                case 1:
                    holder_content = (ContentHolder) convertView.getTag();
                    break;

                default:
                    break;
            }

        }

        switch (type) {

            case 0:

                holder_number.tv_evaluate_sum.setText("共"
                        + getItem(position) + "条评论");

                break;

            case 1:

                CourseEvaluateBean evaluateBeans = (CourseEvaluateBean) getItem(position);

                holder_content.rv_evaluate_rate.setRate(evaluateBeans
                        .getRating());

                holder_content.tv_evaluate_time.setText(evaluateBeans
                        .getCreateTime());
                // A null or empty name falls back to a generic customer label.
                if (evaluateBeans.getuName() != null
                        && !"".equalsIgnoreCase(evaluateBeans.getuName())) {
                    holder_content.tv_evaluate_user.setText(evaluateBeans
                            .getuName());
                } else {
                    holder_content.tv_evaluate_user.setText("客户");
                }

                holder_content.tv_evaluate_content.setText(evaluateBeans
                        .getCon());

                break;

            default:
                break;
        }

        return convertView;
    }

    private class ContentHolder {

        public RateView rv_evaluate_rate;
        public TextView tv_evaluate_time;
        public TextView tv_evaluate_user;
        public TextView tv_evaluate_content;

    }

    private class NumberHolder {
        private TextView tv_evaluate_sum;
    }
}
