/*
 * Lists a course's catalog as one summary header row followed by one row per catalog entry.
 * Position 0 is the header and positions 1..n map to entry n-1, so getCount, getItem,
 * getItemViewType and getView all shift by one in the same way. The header's data is a map that
 * calculateSum builds from the whole list on each request. Each entry row shows a type icon, its
 * length text, a 1-based number and timeline connector lines whose visibility depends on where the
 * row sits. setData replaces the list and addData appends to it, and each then triggers a redraw.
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
import com.brinovo.smartmooc.entity.CourseCatalogBean;
import com.brinovo.smartmooc.utils.GeorgeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseCatalogAdapter extends BaseAdapter {

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Null until setData or addData supplies a list. While it is null the adapter reports zero
     * rows, so getItem and getView are never reached.
     */
    private List<CourseCatalogBean> catalogBeans = null;

    public CourseCatalogAdapter(Context context) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 原始数据
     * 
     * @param catalogBeans
     */
    public void setData(List<CourseCatalogBean> catalogBeans) {

        this.catalogBeans = catalogBeans;

        notifyDataSetChanged();
    }

    /**
     * add more data
     * 
     * @param catalogBeans
     */
    public void addData(List<CourseCatalogBean> catalogBeans) {

        // With no list yet, the incoming one is adopted as it is. Otherwise its entries are
        // appended to the list object already held, after the earlier rows.
        if (this.catalogBeans == null) {

            this.catalogBeans = catalogBeans;

        } else {

            this.catalogBeans.addAll(catalogBeans);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        if (catalogBeans == null) {
            return 0;
        } else {
            // The extra row is the summary header, so a non-null empty list still yields one row:
            // a header whose count is 0.
            return catalogBeans.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {

        if (position == 0) {
            // The header item is rebuilt from the full list on every call rather than cached, so
            // it reflects data appended by addData.
            return calculateSum(catalogBeans);
        } else {
            // Shifted by one because the header takes position 0; for example, position 3 returns
            // the entry at index 2.
            return catalogBeans.get(position - 1);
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
        // Two view types let the list recycle header and entry views separately, so a convertView
        // handed back always matches its type and the tag casts below hold.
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
                convertView = mInflater
                        .inflate(R.layout.course_catalog_num_item, null);

                holder_number = new NumberHolder();
                holder_number.tv_catalog_sum = (TextView) convertView
                        .findViewById(R.id.tv_catalog_sum);

                convertView.setTag(holder_number);

                break;

            case 1:
                convertView = mInflater.inflate(R.layout.course_catalog_item,
                        parent, false);

                holder_content = new ContentHolder();

                holder_content.catalog_item_line_up = convertView
                        .findViewById(R.id.catalog_item_line_up);
                holder_content.catalog_item_line_down = convertView
                        .findViewById(R.id.catalog_item_line_down);
                
                holder_content.tv_course_size = (TextView) convertView
                        .findViewById(R.id.tv_course_size);
                holder_content.iv_course_type = (ImageView) convertView
                        .findViewById(R.id.iv_course_type);
                holder_content.tv_course_name = (TextView) convertView
                        .findViewById(R.id.tv_course_name);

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
            @SuppressWarnings("unchecked")
            Map<String, String> sumMap = (Map<String, String>) getItem(position);

            holder_number.tv_catalog_sum.setText("本课程共"
                    + sumMap.get("fileSum") + "课时");

            break;

        case 1:
            CourseCatalogBean catalogBean = (CourseCatalogBean) getItem(position);
            
            // The connector lines form a vertical timeline. With 3 entries getCount is 4: row 1
            // hides its upper line, row 2 shows both, and row 3 hides its lower line because 3 <
            // getCount() - 1 fails.
            holder_content.catalog_item_line_up
                    .setVisibility(position > 1 && position < getCount() ? View.VISIBLE
                            : View.GONE);
            holder_content.catalog_item_line_down
                    .setVisibility(position > 0 && position < getCount() - 1 ? View.VISIBLE
                            : View.GONE);

            holder_content.tv_course_size.setText(catalogBean.getLen());

            // Picks the icon from the type string, comparing against constants so a null type is
            // safe. Text and document share one icon, and null or unknown types get the other
            // icon.
            String fileType = catalogBean.getType();
            if ("audio".equals(fileType)) {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_voice);
            } else if ("video".equals(fileType)) {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_video);
            } else if ("text".equals(fileType)) {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_document);
            } else if ("web".equals(fileType)) {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_web);
            } else if ("document".equals(fileType)) {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_document);
            } else {
                holder_content.iv_course_type
                        .setImageResource(R.drawable.catalog_other);
            }

            // Because of the header offset, the position already equals the 1-based entry number.
            holder_content.tv_course_name.setText(position + ": "
                    + catalogBean.getTitle());

            break;

        default:
            break;
        }

        return convertView;
    }

    /**
     * Builds the header data as strings: fileSum is the entry count and sizeSum is the sum of
     * every entry's size, formatted by GeorgeUtil.SizeToolLong. It is reached only with a non-null
     * list, because getCount is zero otherwise.
     */
    private Map<String, String> calculateSum(
            List<CourseCatalogBean> catalogBeans) {

        Map<String, String> sumMap = new HashMap<String, String>();

        long sizeSum = 0L;
        long fileSum = catalogBeans.size();

        sumMap.put("fileSum", String.valueOf(fileSum));

        for (int i = 0; i < fileSum; i++) {
            sizeSum += catalogBeans.get(i).getSize();
        }

        sumMap.put("sizeSum", GeorgeUtil.SizeToolLong(sizeSum));

        return sumMap;
    }

    /**
     * Cached child views of an entry row, stored as that row's tag.
     */
    private class ContentHolder {

        public View catalog_item_line_up;
        public TextView tv_course_size;
        public View catalog_item_line_down;
        public ImageView iv_course_type;
        public TextView tv_course_name;

    }

    private class NumberHolder {
        private TextView tv_catalog_sum;
    }
}
