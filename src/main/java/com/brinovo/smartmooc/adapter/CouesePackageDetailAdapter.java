/*
 * List adapter for the courses in a package: each row shows a course's thumbnail, title, teacher
 * name, learner count and a recommended badge, with the price view always hidden. upData replaces
 * the list and addData appends to the list the adapter currently holds, and both refresh the view.
 * Thumbnails load through the shared ImageLoader, either from an absolute http URL or from a path
 * under the server's files directory.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovo.smartmooc.AppContext;
import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.utils.ImageLoaderPartner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CouesePackageDetailAdapter extends BaseAdapter {

    private List<CourseBean> data = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private ImageLoader imgLoader;
    private DisplayImageOptions options;

    /**
     * The data list is kept by reference, so changes the caller makes to it show up after the next
     * refresh.
     */
    public CouesePackageDetailAdapter(Context mContext, List<CourseBean> data) {
        super();
        this.mContext = mContext;
        this.data = data;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imgLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.tempimg);
    }

    @Override
    public int getCount() {

        // A null list counts as empty.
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

    public void upData(List<CourseBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends into the held list, which must be non-null and modifiable; the list passed to the
     * constructor or upData is changed as well.
     */
    public void addData(List<CourseBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false keeps the row layout's params
            // without attaching it; the ViewHolder stored in the tag lets recycled rows skip the
            // lookups.
            convertView = mInflater.inflate(R.layout.course_list_common_item, parent, false);
            holder = new ViewHolder();
            holder.tv_course_title = (TextView) convertView.findViewById(R.id.tv_course_title);
            holder.iv_course_thumbnail = (ImageView) convertView.findViewById(R.id.iv_course_thumbnail);
            holder.tv_course_teacher = (TextView) convertView.findViewById(R.id.tv_course_teacher);
            holder.tv_learner_number2 = (TextView) convertView.findViewById(R.id.tv_learner_number_course_list);
            holder.iv_course_recommender = (ImageView) convertView.findViewById(R.id.iv_course_recommender);
            holder.tv_course_price = (TextView) convertView.findViewById(R.id.tv_course_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CourseBean courseInfo = (CourseBean) this.getItem(position);
        if (courseInfo != null) {
            // Avatars starting with http are used as they are; others are treated as relative,
            // e.g. a.png becomes SERVER_HOST + /files/a.png.
            if (courseInfo.getAvatar().startsWith("http")) {
                imgLoader.displayImage(courseInfo.getAvatar(), holder.iv_course_thumbnail, options, null);
            } else {
                imgLoader.displayImage(AppContext.SERVER_HOST + "/files/" + courseInfo.getAvatar(), holder.iv_course_thumbnail, options, null);
            }
            holder.tv_course_title.setText(courseInfo.getcName());
            holder.tv_course_teacher.setText(courseInfo.gettName());
            // Appending an empty string turns the count into a String, so the CharSequence
            // overload of setText is used.
            holder.tv_learner_number2.setText(courseInfo.getNum()+"");
            // The price is hidden for every row in this list.
            holder.tv_course_price.setVisibility(View.GONE);
            boolean flag = courseInfo.isRecommended();
            // Visibility is set in both branches because rows are recycled; setting it only for
            // recommended courses would leave the badge on rows that reuse a recommended row's
            // view.
            if (flag) {
                holder.iv_course_recommender.setVisibility(View.VISIBLE);
            } else {
                holder.iv_course_recommender.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView tv_course_title;
        public ImageView iv_course_thumbnail;
        public TextView tv_course_teacher;
        public TextView tv_learner_number2;
        public ImageView iv_course_recommender;
        public TextView tv_course_price;
    }
}
