/*
 * Routes both the initial load and every "load more" request to the single onLoadData, with the
 * initial load always asking for page 1.
 */
package com.brinovo.smartmooc.pullrefreshlview;

import android.content.Context;

import java.util.List;

public abstract class SPullLoadListFragmentCompat<T> extends
		SPullLoadListFragment<T> {

	@Override
	protected List<T> onInitData(Context context) throws Exception {
		return onLoadData(context, 1);
	}

	@Override
	protected List<T> onLoadMore(Context context, Integer pageIndex)
			throws Exception {
		return onLoadData(context, pageIndex);
	}

	/**
	 * 加载后端数据
	 */
	protected abstract List<T> onLoadData(Context context, Integer pageIndex)
			throws Exception;
}
