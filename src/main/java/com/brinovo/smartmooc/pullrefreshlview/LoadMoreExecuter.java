/*
 * Drives "load more" paging for a list: load runs a subclass's loadInBackground for the next page
 * on an AsyncTask and hands non-empty results to onLoadMorePostExecute. The LoadMoreView state
 * shows whether loading is idle, in progress or finished. Subclasses report failures through
 * setException, which onPostExecute turns into an error toast.
 */
package com.brinovo.smartmooc.pullrefreshlview;

import android.content.Context;
import android.os.AsyncTask;

import com.brinovo.smartmooc.utils.CommonUtil;
import com.brinovo.smartmooc.view.LoadMoreView;

import java.util.List;

public abstract class LoadMoreExecuter<D> {
	private LoadMoreView loadMoreView;
	/**
	 * Last page successfully loaded; load asks for pageIndex + 1.
	 */
	private Integer pageIndex = 1;
	private Context context;
	private Exception exception;

	public LoadMoreExecuter(Context context, LoadMoreView loadMoreView) {
		this.context = context;
		this.loadMoreView = loadMoreView;
	}

	// LoadMoreView states: 0 = idle, 1 = loading, 2 = no more data
	public void reset(int size) {
		// Example: reset(10) sets "no more data", because only a first page of more than 10 items
		// leaves room for more.
		this.pageIndex = 1;
		loadMoreView
				.setState((size > 10) ? 0
						: 2);
	}

	public void load() {
		// The view's readiness gates the call, which keeps a second load from starting while one
		// is running.
		if (loadMoreView.isReady()) {
			new AsyncTask<Integer, Void, List<D>>() {
				@Override
				protected void onPreExecute() {
					loadMoreView.setState(1);
				}

				@Override
				protected List<D> doInBackground(Integer... params) {
					Integer pageIndex = params[0];
					return loadInBackground(context, pageIndex);
				}

				@Override
				protected void onPostExecute(List<D> result) {
					// A failure leaves pageIndex unchanged, so the next load asks for the same
					// page again.
					if (exception != null) {
						CommonUtil.showErrorToast(context, exception);
						exception = null;
						loadMoreView.setState(0);
					} else if (result == null || result.isEmpty()) {
						loadMoreView.setState(2);
					} else {
						onLoadMorePostExecute(result);
						loadMoreView.setState(0);
						// Advances only after a non-empty page has been delivered.
						pageIndex++;
					}
				}
			}.execute(new Integer[] { pageIndex + 1 });
		}
	}

	protected abstract void onLoadMorePostExecute(List<D> result);

	protected abstract List<D> loadInBackground(Context context,
			Integer pageIndex);

	/**
	 * Meant to be called from loadInBackground on failure; it is read and cleared in
	 * onPostExecute.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}
}
