/*
 * Backs the left navigation drawer list, drawing one row per MenuInfo with that entry's name and
 * an icon from a fixed drawable array chosen by row position. A caller marks the current entry
 * through toggleSelectItem, which stores the position and asks the list to redraw. getView then
 * shows that row's text in white and every other row in the select_left color. Rows are recycled
 * through a holder kept in each view's tag.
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
import com.brinovo.smartmooc.entity.MenuInfo;

import java.util.List;

/**
 * 左侧导航界面
 */
public class DrawerLeftAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<MenuInfo> Modules = null;
    private LayoutInflater mInflater = null;
    /**
     * Position of the highlighted row. It starts at 0, so the first entry is highlighted until
     * toggleSelectItem names another one.
     */
    private int mActiveViewId = 0;

    public DrawerLeftAdapter(Context context, List<MenuInfo> modules) {
        Modules = modules;
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Redraws only when the position actually changes. Passing the current position again does
     * nothing.
     */
    public void toggleSelectItem(int activeViewId) {
        if (mActiveViewId != activeViewId) {
            mActiveViewId = activeViewId;
            notifyDataSetChanged();
        }
    }

    private class ModulesHolder {
        public ImageView mModulesImg;
        public TextView mModulesName;
    }

    @Override
    public int getCount() {
        // A null menu list counts as empty, so getView and getItem are never asked for a row.
        return Modules == null ? 0 : Modules.size();
    }

    @Override
    public Object getItem(int position) {
        return Modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 图片ID数组
    private int[] images = {R.drawable.left_course_center,
            R.drawable.left_mycourse, R.drawable.course_package_icon,
            R.drawable.left_offline_down, R.drawable.left_schoolmate,
            R.drawable.left_person_center_ico, R.drawable.left_news };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModulesHolder holder = null;
        // getItem has no null guard of its own. It is safe here only because getCount returned a
        // positive size for a non-null list.
        MenuInfo modulesInfo = (MenuInfo) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.navigation_drawerleft_item,
                    null);
            holder = new ModulesHolder();
            holder.mModulesImg = (ImageView) convertView
                    .findViewById(R.id.iv_container_modules_img);
            holder.mModulesName = (TextView) convertView
                    .findViewById(R.id.tv_container_modules_name);
            convertView.setTag(holder);
        } else {
            holder = (ModulesHolder) convertView.getTag();
        }

        // Color is set in both branches because a recycled row may still carry the other color
        // from its previous position.
        if (mActiveViewId == position) {
            holder.mModulesName.setTextColor(mContext.getResources().getColor(
                    R.color.common_white));
        } else {
            holder.mModulesName.setTextColor(mContext.getResources().getColor(
                    R.color.select_left));
        }
        holder.mModulesName.setText(modulesInfo.getMenuName());
        // Icons are picked by position from the seven-entry images array. The first menu entry
        // gets left_course_center, and so on. A menu with more than seven entries throws
        // ArrayIndexOutOfBoundsException on the eighth row.
        holder.mModulesImg.setImageResource(images[position]);

        // 返回实例
        return convertView;
    }
}
