// Small working replacement for Android-PullToRefresh's PullToRefreshGridView: a real GridView (styled by the same
// layout attributes) that calls pull-down at its top and pull-up at its end, including when a scroll stops at the end.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new GridView(context, attrs);
		grid.setId(android.R.id.list);
		grid.setVisibility(View.VISIBLE);
		// A scroll that comes to rest at the end also calls pull-up here; the real library needs a
		// drag and reports the end only through its separate last-item listener.
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int state = SCROLL_STATE_IDLE;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE && isReadyForPullEnd()) {
					callRefreshListener(false);
				}
				state = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		return grid;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0) {
			return true;
		}
		View first = grid.getChildAt(0);
		return grid.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		int count = grid.getCount();
		if (count == 0) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		return grid.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}
}
