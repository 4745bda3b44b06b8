/*
 * Lists course lessons and highlights one selected row. Each row shows the title, the size in
 * megabytes, a progress bar, length text and a type icon. setBg records the selected position and
 * redraws, and getView compares each row's position with it to choose the background.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseLesson;
import com.brinovo.smartmooc.utils.SetBackgroundUtil;

import java.util.List;

/**
 * 描述： 课程目录适配器
 */

public class CourseLessAdapter extends BaseAdapter {

    /**
     * Index of the highlighted row. The initial -1 matches no position, so nothing is highlighted
     * until setBg is called.
     */
    private int positon_select = -1;
    /**
     * item and holder are scratch fields that every getView call overwrites before using them;
     * they carry nothing from one row to the next.
     */
    private View item = null;
    private String TAG = "CourseLessAdapter";
    private ViewHolder holder = null;
    private LayoutInflater mInflater;
    private List<CourseLesson> list_Lesson;
    private Context mContext;

    public CourseLessAdapter(Context context, List<CourseLesson> list) {
        this.mContext = context;
        this.list_Lesson = list;
        mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设取当前点击view的编号
     *
     * @param position
     */
    public void setBg(int position) {
        positon_select = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_Lesson != null ? list_Lesson.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list_Lesson.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            item = convertView;
            holder = (ViewHolder) item.getTag();
        } else {
            item = mInflater.inflate(R.layout.courselesson_item, parent, false);
            holder = new ViewHolder();
            holder.tv_course_name = (TextView) item
                    .findViewById(R.id.tv_course_title);
            holder.tv_course_size = (TextView) item
                    .findViewById(R.id.tv_course_file_size);
            holder.iv_type = (ImageView) item.findViewById(R.id.iv_type);
            holder.pb__course_progress = (ProgressBar) item
                    .findViewById(R.id.pb__course_progress);
            holder.tv_course_file_len = (TextView) item
                    .findViewById(R.id.tv_course_file_len);

            item.setTag(holder);
        }

        CourseLesson courseLesson = (CourseLesson) this.getItem(position);
        if (null != courseLesson) {

            holder.tv_course_name.setText(courseLesson.getTitle());
            // For example, 3,000,000 bytes is 2.861 MB; times 100 that rounds to 286, which shows
            // as 2.86M. 1,572,864 bytes shows as 1.5M because the float prints without trailing
            // zeros.
            float fl = courseLesson.getSize();

            // bytes to megabytes, rounded to two decimals
            holder.tv_course_size.setText(Math.round(fl / 1024.00f / 1024.00f
                    * 100.0f)
                    / 100.0f
                    + "M");
            // The percent is read against this fixed maximum, so values run from 0 to 100.
            holder.pb__course_progress.setMax(100);
            holder.pb__course_progress.setProgress(courseLesson.getPercent());
            holder.tv_course_file_len.setText(courseLesson.getLen());

            // Both branches set a background because a recycled row would otherwise keep the
            // highlight of an earlier selected position.
            if (positon_select == position) {
                item.setBackgroundResource(R.color.light_blue);
            } else {
                item.setBackgroundResource(R.color.common_white);
            }

            // SetBackgroundUtil chooses the icon from the lesson's type.
            SetBackgroundUtil.setImageViewBg(mContext, holder.iv_type,
                    courseLesson.getType());
        }

        return item;
    }

    class ViewHolder {
        TextView tv_course_name;
        TextView tv_course_size;
        ImageView iv_type;
        ProgressBar pb__course_progress;
        TextView tv_course_file_len;
    }

}
