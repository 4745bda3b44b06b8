/*
 * Abstract list adapter requiring methods to append BaseBean items and return the held list.
 */
package com.brinovo.smartmooc.adapter;

import android.widget.BaseAdapter;

import com.brinovo.smartmooc.entity.BaseBean;

import java.util.List;

public abstract class MBaseDataAdapter extends BaseAdapter {
	
	public abstract void addDatas(List<BaseBean> list);
	public abstract List<BaseBean> getDatas();

}
