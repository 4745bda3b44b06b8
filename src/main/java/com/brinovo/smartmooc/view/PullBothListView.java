package com.brinovo.smartmooc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinovo.smartmooc.R;

/**
 * A ListView with pull-down refresh and load-more. Pulling down at the top calls onRefresh; pulling
 * up at the bottom, scrolling to the end (footer enabled) or tapping the footer calls onGetMore.
 * The pull moves the whole view; the hint is drawn in the uncovered strip. The caller ends each
 * round with refreshComplete / loadMoreComplete.
 */
public class PullBothListView extends FrameLayout {

	public interface OnSlideListener {
		void onRefresh();

		void onGetMore();
	}

	private ListView mListView;
	private LinearLayout mFooter;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private OnSlideListener mListener;
	private Paint mHintPaint;
	private int mTouchSlop;
	/** Pull distance (px) that arms a refresh or a load. */
	private int mTrigger;
	private float mDownY;
	private boolean mPulling;
	/** 1 = pulling down (refresh), -1 = pulling up (more). */
	private int mPullDir;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mFooterEnable;
	private boolean mFooterShow;
	private boolean mHasNoContent;
	private boolean mFooterLineShow = true;

	public PullBothListView(Context context) {
		this(context, null);
	}

	public PullBothListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTrigger = dp(60);
		mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHintPaint.setColor(0xFF888888);
		mHintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()));
		mHintPaint.setTextAlign(Paint.Align.CENTER);

		mListView = new ListView(context);
		// The footer sits in a box, so hiding its content leaves a zero-height footer row.
		FrameLayout footerBox = new FrameLayout(context);
		mFooter = new LinearLayout(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(12), 0, dp(12));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooter.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setTextColor(0xFF888888);
		mFooterText.setPadding(dp(8), 0, 0, 0);
		mFooter.addView(mFooterText);
		footerBox.addView(mFooter, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFooterEnable) {
					startLoadMore();
				}
			}
		});
		// Not selectable, so a tap on it never reaches the caller's OnItemClickListener.
		mListView.addFooterView(footerBox, null, false);
		// One empty header row: callers read row data at position - 1 (KeChengFragment, AttentionFragment...).
		mListView.addHeaderView(new View(context), null, false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Loads the next page when the user scrolls the footer into view.
				if (mScrollState != SCROLL_STATE_IDLE && mFooterEnable
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount > mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
					startLoadMore();
				}
			}
		});
		addView(mListView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		updateFooter();
	}

	public void setOnPullDownListener(OnSlideListener listener) {
		mListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/** Ends a refresh: the header strip closes. */
	public void refreshComplete() {
		mRefreshing = false;
		if (!mPulling) {
			scrollTo(0, 0);
		}
		invalidate();
	}

	/** Ends a load-more round: the footer goes back to its idle look. */
	public void loadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	/**
	 * @param enable the footer loads the next page when tapped or scrolled into view
	 * @param show the footer row is shown
	 */
	public void setFooterEnable(boolean enable, boolean show) {
		mFooterEnable = enable;
		mFooterShow = show;
		updateFooter();
	}

	/** true = the last page is shown: no more load-more rounds until set back to false. */
	public void setHasNoContent(boolean noMore) {
		mHasNoContent = noMore;
		updateFooter();
	}

	/** Whether the idle footer shows its "tap to load more" line. */
	public void setFooterLineShow(boolean show) {
		mFooterLineShow = show;
		updateFooter();
	}

	private void updateFooter() {
		boolean showLine;
		if (mLoadingMore) {
			mFooterText.setText(R.string.loading);
			showLine = true;
		} else if (mHasNoContent) {
			mFooterText.setText(R.string.haveloadAll);
			showLine = mFooterShow && mFooterLineShow;
		} else {
			mFooterText.setText(R.string.click_to_load_more);
			showLine = mFooterShow && mFooterLineShow;
		}
		mFooterProgress.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
		mFooter.setVisibility(showLine ? View.VISIBLE : View.GONE);
	}

	private void startRefresh() {
		mRefreshing = true;
		scrollTo(0, -mTrigger);
		invalidate();
		if (mListener != null) {
			mListener.onRefresh();
		} else {
			refreshComplete();
		}
	}

	private void startLoadMore() {
		if (mLoadingMore || mRefreshing || mHasNoContent) {
			return;
		}
		mLoadingMore = true;
		updateFooter();
		if (mListener != null) {
			mListener.onGetMore();
		} else {
			loadMoreComplete();
		}
	}

	private boolean isAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private boolean isAtBottom() {
		int childCount = mListView.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return mListView.getLastVisiblePosition() >= mListView.getCount() - 1
				&& mListView.getChildAt(childCount - 1).getBottom() <= mListView.getHeight()
						- mListView.getPaddingBottom();
	}

	/** Decides whether a vertical move of dy starts a pull. */
	private boolean startPull(float dy) {
		if (Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && !mRefreshing && isAtTop()) {
			mPullDir = 1;
		} else if (dy < 0 && !mRefreshing && !mLoadingMore && !mHasNoContent && isAtBottom()) {
			mPullDir = -1;
		} else {
			return false;
		}
		mPulling = true;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && startPull(ev.getY() - mDownY)) {
				mDownY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				if (startPull(ev.getY() - mDownY)) {
					mDownY = ev.getY();
				}
				return true;
			}
			// Half the finger distance, never past the start point.
			int distance = Math.max(0, (int) ((ev.getY() - mDownY) * mPullDir / 2));
			scrollTo(0, -distance * mPullDir);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				boolean armed = Math.abs(getScrollY()) >= mTrigger
						&& ev.getActionMasked() == MotionEvent.ACTION_UP;
				scrollTo(0, 0);
				if (armed && mPullDir == 1) {
					startRefresh();
				} else if (armed) {
					startLoadMore();
				}
				invalidate();
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int scrollY = getScrollY();
		if (scrollY == 0) {
			return;
		}
		int hint;
		float y;
		if (scrollY < 0) {
			hint = mRefreshing ? R.string.loading
					: (-scrollY >= mTrigger ? R.string.release_to_refresh : R.string.pull_to_refresh);
			y = scrollY / 2f;
		} else {
			hint = scrollY >= mTrigger ? R.string.release_to_load_more : R.string.pull_to_load_more;
			y = getHeight() + scrollY / 2f;
		}
		y -= (mHintPaint.ascent() + mHintPaint.descent()) / 2;
		canvas.drawText(getResources().getString(hint), getWidth() / 2f, y, mHintPaint);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
