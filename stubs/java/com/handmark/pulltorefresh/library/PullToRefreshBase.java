// Small working replacement for Android-PullToRefresh's PullToRefreshBase: a vertical layout holding the refreshable
// view. A drag down from the start or up from the end (or, in subclasses, a scroll that stops at the end) calls the
// OnRefreshListener2. No pull animation.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** A refresh that was never completed stops blocking new ones after this long (the app's HTTP timeout). */
	private static final long STALE_MS = 20 * 1000;
	private final T refreshableView;
	private final float threshold;
	private OnRefreshListener2<T> listener;
	private long refreshStarted = -1;
	private float downY;
	private boolean downAtStart, downAtEnd;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = 48 * getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content shows its start, so a drag down means "refresh". */
	protected abstract boolean isReadyForPullStart();

	/** True when the content shows its end, so a drag up means "load more". */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final void onRefreshComplete() {
		refreshStarted = -1;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtStart = isReadyForPullStart();
			downAtEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - downY;
			if (dy > threshold && downAtStart) {
				callRefreshListener(true);
			} else if (-dy > threshold && downAtEnd && isReadyForPullEnd()) {
				callRefreshListener(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Calls the listener unless a refresh is still running; fromStart picks pull-down over pull-up. */
	protected final void callRefreshListener(boolean fromStart) {
		long now = SystemClock.uptimeMillis();
		if (listener == null || (refreshStarted >= 0 && now - refreshStarted < STALE_MS)) {
			return;
		}
		refreshStarted = now;
		if (fromStart) {
			listener.onPullDownToRefresh(this);
		} else {
			listener.onPullUpToRefresh(this);
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
