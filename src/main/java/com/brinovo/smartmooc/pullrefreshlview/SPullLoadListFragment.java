package com.brinovo.smartmooc.pullrefreshlview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;
import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.view.LoadMoreView;
import com.brinovo.smartmooc.view.PullBothListView;

import java.util.List;

/**
 * List fragment that loads its first page through a Loader (id getLoaderId()), reloads it on a
 * pull-down or forceLoad(), and appends the next pages through LoadMoreExecuter when the list is
 * scrolled to its end, pulled up, or its LoadMoreView footer is tapped.
 */
public abstract class SPullLoadListFragment<T> extends BaseWorkerFragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<List<T>> {

	private PullBothListView mPullView;
	private ListView mListView;
	private LoadMoreView mLoadMoreView;
	private TextView mEmptyView;
	private ArrayAdapterCompat<T> mAdapter;
	private LoadMoreExecuter<T> mLoadMoreExecuter;

	/** First page, on a loader thread. */
	protected abstract List<T> onInitData(Context context) throws Exception;

	/** Page pageIndex (2, 3, ...), on a background thread. */
	protected abstract List<T> onLoadMore(Context context, Integer pageIndex) throws Exception;

	protected abstract int getLoaderId();

	protected abstract ArrayAdapterCompat<T> onCreateListAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		mPullView = new PullBothListView(context);
		// Its own footer stays hidden: reaching the end only hands over to the LoadMoreView below.
		mPullView.setFooterEnable(true, false);
		mPullView.setOnPullDownListener(new PullBothListView.OnSlideListener() {
			@Override
			public void onRefresh() {
				forceLoad();
			}

			@Override
			public void onGetMore() {
				mLoadMoreExecuter.load();
				mPullView.loadMoreComplete();
			}
		});
		mListView = mPullView.getListView();
		mLoadMoreView = new LoadMoreView(context);
		// Loading until the first page arrives, so no next page is asked for before it.
		mLoadMoreView.setState(LoadMoreView.STATE_LOADING);
		mLoadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadMoreExecuter.load();
			}
		});
		mListView.addFooterView(mLoadMoreView, null, false);
		mAdapter = onCreateListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mLoadMoreExecuter = new LoadMoreExecuter<T>(context, mLoadMoreView) {
			@Override
			protected void onLoadMorePostExecute(List<T> result) {
				mAdapter.addAll(result);
			}

			@Override
			protected List<T> loadInBackground(Context context, Integer pageIndex) {
				try {
					return onLoadMore(context, pageIndex);
				} catch (Exception e) {
					setException(e);
					return null;
				}
			}
		};
		mEmptyView = new TextView(context);
		mEmptyView.setGravity(Gravity.CENTER);
		mEmptyView.setTextColor(0xFF888888);
		mEmptyView.setVisibility(View.GONE);
		root.addView(mPullView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(getLoaderId(), null, this);
	}

	public ArrayAdapterCompat<T> getAdapter() {
		return mAdapter;
	}

	public ListView getListView() {
		return mListView;
	}

	/** Loads page 1 again and replaces the list with it. */
	public void forceLoad() {
		if (getActivity() == null || mLoadMoreView == null) {
			return;
		}
		mLoadMoreView.setState(LoadMoreView.STATE_LOADING);
		getLoaderManager().restartLoader(getLoaderId(), null, this);
	}

	@Override
	public Loader<List<T>> onCreateLoader(int id, Bundle args) {
		return new ListLoader<T>(getActivity(), this);
	}

	@Override
	public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
		if (mAdapter == null) {
			return;
		}
		Exception error = ((ListLoader<T>) loader).mError;
		mPullView.refreshComplete();
		mAdapter.clear();
		if (data != null) {
			mAdapter.addAll(data);
		}
		// Also sets "no more" when the first page held 10 items or fewer.
		mLoadMoreExecuter.reset(mAdapter.getCount());
		if (error != null) {
			CommonUtil.showErrorToast(getActivity(), error);
		}
		mEmptyView.setText(error != null ? R.string.load_data_faile : R.string.no_data);
		mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<List<T>> loader) {
	}

	/** Loads page 1 once per loader; a restart of the fragment does not reload it. */
	private static class ListLoader<T> extends AsyncTaskLoader<List<T>> {
		private final SPullLoadListFragment<T> mFragment;
		private boolean mLoaded;
		Exception mError;

		ListLoader(Context context, SPullLoadListFragment<T> fragment) {
			super(context);
			mFragment = fragment;
		}

		@Override
		protected void onStartLoading() {
			if (!mLoaded) {
				forceLoad();
			}
		}

		@Override
		public List<T> loadInBackground() {
			mError = null;
			try {
				return mFragment.onInitData(getContext());
			} catch (Exception e) {
				mError = e;
				return null;
			} finally {
				mLoaded = true;
			}
		}
	}
}
